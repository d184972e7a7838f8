package com.branonor.gzdj.app.bean;

import java.io.Serializable;

/**
 * A forum board of one organisation; travels in a Bundle, so it is Serializable.
 */
public class Board implements Serializable {
    private String boardId;
    private String boardName;

    public String getBoardId() {
        return boardId;
    }

    public String getBoardName() {
        return boardName;
    }
}
