/*
 * Groups notices under a date and counts how many are still unread. compareTo orders by date
 * against either another NoticeDay or a bare Date. readOne lowers the unread count without going
 * below zero.
 */
package com.branonor.gzdj.app.bean;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Notice day模型
 */
public class NoticeDay implements Comparable {

    private Date date;
    private int unreadCount;
    private List<Notice> noticeList;

    /**
     * Starts with an empty list so addNotice works at once; the two-argument constructor keeps the
     * list it is given.
     */
    public NoticeDay() {
        noticeList = new ArrayList<>();
    }

    public NoticeDay(Date date, List<Notice> noticeList) {
        this.date = date;
        this.noticeList = noticeList;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Starting from 2, two calls give 0 and a third leaves it at 0.
     */
    public void readOne(){
        if (unreadCount > 0) {
            unreadCount--;
        }
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<Notice> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<Notice> noticeList) {
        this.noticeList = noticeList;
    }

    /**
     * A null list makes this do nothing, and the notice is dropped.
     */
    public void addNotice(Notice notice){
        if (noticeList != null) {
            noticeList.add(notice);
        }
    }

    /**
     * Both date branches call date.compareTo, so date must be set first; any other argument type
     * returns -1.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        if (another instanceof NoticeDay) {
            return date.compareTo(((NoticeDay) another).getDate());
        }
        if (another instanceof Date) {
            return date.compareTo((Date) another);
        }
        return -1;
    }
}
