/*
 * Handles the login screen: it checks the credentials, calls the login service, stores the
 * returned user profile in shared preferences and registers the user with JPush before telling the
 * view. loadContent fills the form from those stored values. onAccountTextChange relies on the
 * account and head image that loadContent records, so loadContent must run first for the stored
 * image to appear. The view gets onLoginResult with the user on success, and with null on empty
 * input or failure.
 */
package com.branonor.gzdj.app.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.view.LoginView;

import java.util.HashSet;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class LoginPresenterImpl implements LoginPresenter {
    private LoginView mLoginView;
    /**
     * Opened in private mode under a fixed name; loadContent reads it, and each successful login
     * writes it.
     */
    private SharedPreferences mSharedPreferences;
    private CompositeSubscription mSubscription;
    /**
     * This field and the next are set only by loadContent; until then they are null, and
     * onAccountTextChange always clears the image.
     */
    private String mCurrentAccount;
    private String mCurrentHeadImg;

    public LoginPresenterImpl(LoginView view) {
        mLoginView = view;
        mSharedPreferences = MyApp.getContext().getSharedPreferences("gzdj_key",
                Context.MODE_PRIVATE);
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void login(final String account, final String password) {
        mLoginView.showProgress();
        // A null or empty account or password skips the request: the view gets a null result and
        // the indicator is hidden at once.
        if (account != null && password != null && !account.isEmpty() && !password.isEmpty()) {
           Subscription subscription= HttpMethods.login(account, password, new Subscriber<User>() {
                @Override
                public void onCompleted() {
                    mLoginView.hideProgress();
                }

                @Override
                public void onError(Throwable e) {
                    // A null result tells the view the login failed; it is reported before the
                    // exception is passed on.
                    mLoginView.onLoginResult(null);
                    mLoginView.hideProgress();
                    ExceptionHandler.handle(e);
                }

                @Override
                public void onNext(final User user) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // The password is kept only while the save option is on. Turning the option
                    // off removes any stored password, which loadContent then treats as not saved.
                    if (mLoginView.isSavePasswordEnabled()) {
                        editor.putString("password", password);
                    } else {
                        editor.remove("password");
                    }
                    editor.putString("account", account);
                    editor.putString("head_img", user.getHeadImg());
                    editor.putString("username", user.getUserName());
                    editor.putString("token", user.getToken());
                    editor.putString("user_code", user.getUserCode());
                    editor.putString("org_id", user.getOrgId());
                    editor.putString("org_type", user.getOrgType());
                    editor.putString("org_name", user.getOrgName());
                    editor.putString("org_code", user.getOrgCode());
                    editor.putString("user_id", user.getUserId());
                    editor.putString("head_img",user.getHeadImg());
                    editor.putString("userType",user.getUserType());
                    editor.putString("volunteerType",user.getVolunteerType());
                    // Marks that a login has succeeded; nothing in this class reads it.
                    editor.putBoolean("auto_login", true);

                    // Registers the user code as the push alias and the user type, converted to a
                    // string, as the only tag.
                    JPushInterface.setAliasAndTags(MyApp.getContext(), user.getUserCode(), new HashSet<String>() {{
                        add(String.valueOf(user.getUserType()));
                    }});
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the new values can be read as soon as onLoginResult runs.
                    editor.apply();
                    mLoginView.onLoginResult(user);
                }
            });
            mSubscription.add(subscription);
        } else {
            mLoginView.onLoginResult(null);
            mLoginView.hideProgress();
        }
    }

    @Override
    public void loadContent() {
        // Defaults to an empty string when nothing is saved, so the view gets an empty account
        // field rather than null.
        mCurrentAccount = mSharedPreferences.getString("account", "");
        mLoginView.setAccount(mCurrentAccount);
        String password = mSharedPreferences.getString("password", "");
        // A non-empty stored password fills the field and turns the save option on. Otherwise the
        // option is turned off and the password field is not set.
        if (!password.isEmpty()) {
            mLoginView.setPassword(password);
            mLoginView.setSavePasswordEnable(true);
        } else {
            mLoginView.setSavePasswordEnable(false);
        }
        mCurrentHeadImg = mSharedPreferences.getString("head_img", "");
        if (!mCurrentHeadImg.isEmpty()) {
            mLoginView.setHeadImgUrl(mCurrentHeadImg);
        }
    }

    @Override
    public void onAccountTextChange(String account) {
        // account must not be null. For example, with a saved account "abc" and a saved image,
        // typing "abc" shows the image again and typing "ab" clears it; with no saved image the
        // image is always cleared.
        if (account.equals(mCurrentAccount) && !mCurrentHeadImg.isEmpty()) {
            mLoginView.setHeadImgUrl(mCurrentHeadImg);
        } else {
            mLoginView.setHeadImgUrl(null);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the view; the unsubscribe below stops the login callbacks that use it.
        mLoginView = null;

        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
