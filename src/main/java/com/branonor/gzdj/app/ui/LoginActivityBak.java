/*
 * Alternate login screen with the same submit, validation and navigation flow as LoginActivity: a
 * non-empty account and password go to a LoginPresenterImpl, which answers through the LoginView
 * methods here. In this version the fields are DeletableEditText with title labels that brighten
 * on focus, and remember-password is a plain CheckBox. The avatar is loaded from a URL by
 * SimpleDraweeView, and a login label fades out while the progress bar fades in. Each change to
 * the account text is forwarded to the presenter through a TextWatcher, and each login result is
 * logged as JSON before it is handled.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.MainActivity;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.presenter.LoginPresenter;
import com.branonor.gzdj.app.presenter.LoginPresenterImpl;
import com.branonor.gzdj.app.view.LoginView;
import com.branonor.gzdj.app.widget.DeletableEditText;

public class LoginActivityBak extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, LoginView {

    private static final String TAG = "LoginActivity";
    private DeletableEditText mUserName;
    private DeletableEditText mPassword;
    private TextView mUserNameTitle;
    private TextView mPasswordTitle;
    private LoginPresenter mPresenter;
    private View mLoginButton;
    private TextView mForgetPassword;
    private View mLoginTextView;
    private ProgressBar mProgressBar;
    private SimpleDraweeView mAvatarImageView;
    private CheckBox mSavePassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        mUserName = (DeletableEditText) findViewById(R.id.et_username);
        mPassword = (DeletableEditText) findViewById(R.id.et_password);
        mUserNameTitle = (TextView) findViewById(R.id.tv_username_title);
        mPasswordTitle = (TextView) findViewById(R.id.tv_password_title);
        mLoginButton = findViewById(R.id.bt_login);
        mForgetPassword = (TextView) findViewById(R.id.bt_forget_password);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mLoginTextView = findViewById(R.id.tv_login);
        mAvatarImageView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        mSavePassword = (CheckBox) findViewById(R.id.cb_remember_password);

        mPresenter = new LoginPresenterImpl(this);
    }

    @Override
    protected void setupView() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // addOnFocusChangeListener belongs to DeletableEditText. This activity listens to both
        // fields and tells them apart in onFocusChange.
        mUserName.addOnFocusChangeListener(this);
        mPassword.addOnFocusChangeListener(this);
        registerOnClickListener(mLoginButton);
        registerOnClickListener(mForgetPassword);
        mPresenter.loadContent();
        // The watcher is attached after loadContent, so a setAccount call made synchronously
        // inside loadContent does not reach onAccountTextChange. Later setAccount calls do reach
        // it, because setText notifies text watchers.
        mUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes the whole current account text, not just the changed part, once for every
                // change.
                mPresenter.onAccountTextChange(s.toString());
            }
        });
    }

    private void registerOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any view other than mUserName is treated as the password field. A focused title turns
        // opaque white. An unfocused title uses #87ffffff, an ARGB white with alpha 0x87 (135 of
        // 255, about 53% opaque).
        if (v == mUserName) {
            if (hasFocus) {
                mUserNameTitle.setTextColor(Color.WHITE);
            } else {
                mUserNameTitle.setTextColor(Color.parseColor("#87ffffff"));
            }
        } else {
            if (hasFocus) {
                mPasswordTitle.setTextColor(Color.WHITE);
            } else {
                mPasswordTitle.setTextColor(Color.parseColor("#87ffffff"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_forget_password:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_login:
                if (isInputValid()) {
                    mPresenter.login(mUserName.getText().toString(), mPassword.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    private boolean isInputValid() {
        boolean ret = false;
        // Same order as the other screen: the username is checked before the password, and only
        // emptiness is tested.
        if (mUserName.getText() == null || mUserName.getText().length() == 0) {
            showMsg("请输入用户名!");
            mUserName.requestFocus();
        } else if (mPassword.getText() == null || mPassword.getText().length() == 0) {
            showMsg("请输入密码!");
            mPassword.requestFocus();
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onLoginResult(User user) {
        // This log runs before the null check, so failed results are logged as well. Only the
        // branch below depends on a non-null user.
        Log.i("DD", "onLoginResult==>"+ JSON.toJSONString(user));
        if (user != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("user", user);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean isSavePasswordEnabled() {
        // The CheckBox holds the remember-password state directly, so reading and writing it needs
        // no visibility juggling.
        return mSavePassword.isChecked();
    }

    @Override
    public void setAccount(String account) {
        mUserName.setText(account);
    }

    @Override
    public void setPassword(String password) {
        mPassword.setText(password);
    }

    @Override
    public void setSavePasswordEnable(boolean enable) {
        mSavePassword.setChecked(enable);
    }

    @Override
    public void setHeadImgUrl(String imgUrl) {
        // SimpleDraweeView fetches and displays the image from the URL string itself.
        mAvatarImageView.setImageURI(imgUrl);
    }

    @Override
    public void showProgress() {
        // Runs only when both the label and the bar exist. The login label fades to transparent as
        // the bar fades in, and the button loses its listener so a second login cannot start until
        // hideProgress restores it.
        if (mLoginTextView != null && mProgressBar != null) {
            mLoginButton.setOnClickListener(null);
            mLoginTextView.animate().alpha(0).start();
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.animate().alpha(1).start();
        }
    }

    @Override
    public void hideProgress() {
        // Reverses showProgress: the listener is reattached, the label fades back to full opacity,
        // and the bar fades out and is hidden.
        if (mLoginTextView != null && mProgressBar != null) {
            mLoginButton.setOnClickListener(this);
            mLoginTextView.animate().alpha(1).start();
            mProgressBar.animate().alpha(0).start();
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initView has created the presenter.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
