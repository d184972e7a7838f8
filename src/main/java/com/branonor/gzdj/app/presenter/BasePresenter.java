/*
 * Lifecycle callback that every presenter interface extends.
 */
package com.branonor.gzdj.app.presenter;

public interface BasePresenter {
    void onDestroy();
}
