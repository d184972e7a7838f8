package com.branonor.gzdj.app.presenter;

/**
 * Each call feeds one file path into the preview request pipeline.
 */
public interface DocumentPreviewPresenter extends BasePresenter {
    void queryAndLoad(String filePath);
}
