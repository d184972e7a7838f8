/*
 * Pairs one page of results with the total record count, so paging code can tell how many items
 * exist beyond this page. Gson fills totalCount from the JSON key "totalRecord".
 */
package com.branonor.gzdj.app.http;

import com.google.gson.annotations.SerializedName;

public class MultiPageResultWrapper<T> {
    private T mData;
    @SerializedName("totalRecord")
    private int totalCount;

    public MultiPageResultWrapper(T data, int totalCount) {
        mData = data;
        this.totalCount = totalCount;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
