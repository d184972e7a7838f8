/*
 * Notice screen contract taking NoticeDay lists through a set and an add method.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.NoticeDay;

import java.util.List;

public interface NoticeView extends BaseView{

    void setNoticeList(List<NoticeDay> list);
    void addNotice(List<NoticeDay> list);
}
