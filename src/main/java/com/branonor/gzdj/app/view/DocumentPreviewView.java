/*
 * Preview contract: supplies a file path and receives an image URL list or a network error
 * callback.
 */
package com.branonor.gzdj.app.view;

import java.util.ArrayList;

/**
 * 预览图片界面的接口
 */
public interface DocumentPreviewView extends BaseView{

    String getFilePath();

    void onNetworkError();

    void setImageUrlList(ArrayList<String> list);
}
