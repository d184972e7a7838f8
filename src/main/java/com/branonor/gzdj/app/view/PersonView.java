/*
 * Person list contract receiving User lists through setListView and addListView.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.User;

import java.util.List;

/**
 * 人员列表界面的接口
 */
public interface PersonView extends BaseView{

    void setListView(List<User> list);

    void addListView(List<User> list);
}
