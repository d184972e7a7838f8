package com.branonor.gzdj.app.http;

import com.google.gson.annotations.SerializedName;

/**
 * The server's envelope: retcode 0 means success, retmsg is the message to show, data the payload
 * and totalRecord the size of the whole list a page was taken from.
 */
public class HttpResult<T> {
    private int retcode;
    private String retmsg;
    private T data;
    @SerializedName("totalRecord")
    private int totalCount;

    public int getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public T getData() {
        return data;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
