/*
 * Declares logging in, filling saved login fields, and reacting to account edits.
 */
package com.branonor.gzdj.app.presenter;

public interface LoginPresenter extends BasePresenter {
    void login(String account, String password);

    void loadContent();

    void onAccountTextChange(String account);
}
