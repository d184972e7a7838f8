/*
 * News screen contract: the presenter sets a headline title and image URL, then passes news lists
 * to set or add.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.DynamicNews;

import java.util.List;

public interface DynamicNewsView extends BaseView{

    void setBigTitle(String bigTitle);
    void setBigImgUrl(String bigImgUrl);
    void addNews(List<DynamicNews> dynamicList);
    void setListView(List<DynamicNews> newsList);
}
