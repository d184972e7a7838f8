/*
 * Login contract: the presenter fills in account, password and avatar URL, reads and sets the
 * save-password toggle, and delivers the login result.
 */
package com.branonor.gzdj.app.view;

import android.support.annotation.Nullable;

import com.branonor.gzdj.app.bean.User;

public interface LoginView extends BaseView{

    void setAccount(String account);

    void setPassword(String password);

    void setHeadImgUrl(String imgUrl);

    /**
     * The User passed here may be null.
     */
    void onLoginResult(@Nullable User result);

    boolean isSavePasswordEnabled();

    void setSavePasswordEnable(boolean isEnabled);
}
