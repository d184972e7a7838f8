/*
 * Document list contract: the set and add methods take document lists, and setFinished passes a
 * boolean finished flag.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.Document;

import java.util.List;

public interface DocumentListView extends BaseView{

    void setData(List<Document> list);

    void addData(List<Document> list);

    void setFinished(boolean isFinished);
}
