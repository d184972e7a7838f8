/*
 * Login screen that collects an account and password, checks that neither is empty, and passes
 * them to a LoginPresenterImpl built with this activity as its LoginView. The presenter reaches
 * back through the LoginView methods here to fill the fields, set the remember-password box, show
 * or hide progress, show toasts and deliver the login result. setupView uses the views and
 * presenter assigned in initView, so initView must run first. The remember-password box is drawn
 * from three images, and their visibility is its only stored state.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.MainActivity;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.presenter.LoginPresenter;
import com.branonor.gzdj.app.presenter.LoginPresenterImpl;
import com.branonor.gzdj.app.view.LoginView;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginView {

    private EditText mUserName;
    private EditText mPassword;
    private LoginPresenter mPresenter;
    private TextView mLoginButton;
    private TextView mForgetPassword;
    private ProgressBar mProgressBar;

    /**
     * These three images form the remember-password box. mBoxRight being VISIBLE means checked,
     * with mBoxSelected shown and mBoxNormal hidden; unchecked is the reverse.
     */
    private ImageView mBoxNormal;
    private ImageView mBoxSelected;
    private ImageView mBoxRight;

    private LinearLayout mRememberPwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        mUserName = (EditText) findViewById(R.id.et_username);
        mPassword = (EditText) findViewById(R.id.et_password);
        mLoginButton = (TextView) findViewById(R.id.bt_login);
        mForgetPassword = (TextView) findViewById(R.id.bt_forget_password);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mBoxNormal = (ImageView) findViewById(R.id.iv_box_normal);
        mBoxRight = (ImageView) findViewById(R.id.iv_selected_right);
        mBoxSelected = (ImageView) findViewById(R.id.iv_box_selected);
        mRememberPwd = (LinearLayout) findViewById(R.id.bt_remember_password);

        mPresenter = new LoginPresenterImpl(this);
    }

    @Override
    protected void setupView() {
        Window window = getWindow();
        // Applied only on Lollipop and later, so earlier devices keep the default window layout.
        // The flags let the layout draw behind the status bar while its insets stay stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        registerOnClickListener(mLoginButton);
        registerOnClickListener(mForgetPassword);

        registerOnClickListener(mRememberPwd);
        // Called after the click listeners are attached, so the screen is already wired when the
        // presenter loads its content.
        mPresenter.loadContent();
    }

    /**
     * The null guard means a layout without one of these views gets no click handling for it
     * instead of crashing setup.
     */
    private void registerOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_remember_password:
                switchSavePassword();
                break;
            case R.id.bt_forget_password:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            // The presenter is called only when isInputValid passes; on failure that method has
            // already shown a message and moved focus.
            case R.id.bt_login:
                if (isInputValid()) {
                    mPresenter.login(mUserName.getText().toString(), mPassword.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads mBoxRight to decide the state: when it is visible, the box becomes normal-only;
     * otherwise it becomes selected plus tick. These are the same two states that
     * setSavePasswordEnable writes.
     */
    private void switchSavePassword() {
        if (mBoxRight.getVisibility() == View.VISIBLE) {
            mBoxNormal.setVisibility(View.VISIBLE);
            mBoxSelected.setVisibility(View.GONE);
            mBoxRight.setVisibility(View.GONE);
        } else {
            mBoxNormal.setVisibility(View.GONE);
            mBoxSelected.setVisibility(View.VISIBLE);
            mBoxRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The username is checked first, so if both fields are empty only the username prompt shows
     * and focus goes there. Only emptiness is tested, so a single space passes.
     */
    private boolean isInputValid() {
        boolean ret = false;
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
        // A null user leaves the screen unchanged. Otherwise the user is sent as the "user" extra,
        // CLEAR_TOP removes any activities above an existing MainActivity, and finish drops this
        // screen from the back stack.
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
        return mBoxRight.getVisibility() == View.VISIBLE;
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
        if (enable) {
            mBoxNormal.setVisibility(View.GONE);
            mBoxSelected.setVisibility(View.VISIBLE);
            mBoxRight.setVisibility(View.VISIBLE);
        } else {
            mBoxNormal.setVisibility(View.VISIBLE);
            mBoxSelected.setVisibility(View.GONE);
            mBoxRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHeadImgUrl(String imgUrl) {
    }

    @Override
    public void showProgress() {
        if (mProgressBar != null) {
            // The login button's listener is removed while progress is showing, so extra taps
            // cannot start a second login until hideProgress restores it.
            mLoginButton.setOnClickListener(null);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.animate().alpha(1).start();
        }
    }

    @Override
    public void hideProgress() {
        if (mProgressBar != null) {
            mLoginButton.setOnClickListener(this);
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
        // The null check covers destruction before initView has assigned the presenter.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
