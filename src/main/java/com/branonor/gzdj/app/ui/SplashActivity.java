/*
 * Plays a fading, rising and growing logo animation, then routes the user onward. When
 * MyApp.isAutoLoginEnabled() is false it opens MainActivity after a fixed delay. Otherwise it
 * reads the saved account and password and hands them to a LoginPresenterImpl. The presenter
 * answers through onLoginResult, which opens MainActivity with the user or LoginActivity on
 * failure. validityCheck and onLoginResult share mStartTime so the screen stays up at least
 * SPLASH_DISPLAY_LENGTH.
 */
package com.branonor.gzdj.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.branonor.gzdj.app.MainActivity;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.presenter.LoginPresenter;
import com.branonor.gzdj.app.presenter.LoginPresenterImpl;
import com.branonor.gzdj.app.util.DensityUtil;
import com.branonor.gzdj.app.view.LoginView;

/**
 * 启动界面
 */
public class SplashActivity extends BaseActivity implements LoginView {

    /**
     * Minimum splash time in milliseconds; it is both the fixed delay on the no-auto-login path
     * and the target that onLoginResult measures against.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 1000; //splash界面显示的时长
    private View mLogo;
    private SharedPreferences mSharedPreferences;
    private LoginPresenter mLoginPresenter;
    private AnimatorSet mAnimatorSet;
    /**
     * Set only on the auto-login path, just before the login request, so onLoginResult can
     * subtract the elapsed time.
     */
    private long mStartTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        mLoginPresenter = new LoginPresenterImpl(this);
        //设置全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mLogo = findViewById(R.id.iv_logo);
        // Must follow findViewById because every animator targets mLogo, and must precede start()
        // below, which uses the set it builds.
        setupAnim();
        mSharedPreferences = MyApp.getContext().getSharedPreferences("gzdj_key", Context.MODE_PRIVATE);
        mAnimatorSet.start();
        validityCheck();
    }

    @Override
    protected void setupView() {

    }

    private void setupAnim() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mLogo, "alpha", 0f, 1f);
        alphaAnim.setDuration(1000);
        alphaAnim.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(mLogo, "TranslationY", 0f, -200f);
        moveAnim.setDuration(1000);
        moveAnim.setInterpolator(new DecelerateInterpolator());

        // Animates the "LogoSize" property of the activity itself, so the animator drives
        // setLogoSize/getLogoSize below with pixel sizes from 130dp to 150dp.
        ObjectAnimator scaleAnim = ObjectAnimator.ofInt(this, "LogoSize", DensityUtil.dip2px(this, 130), DensityUtil.dip2px(this, 150));
        scaleAnim.setDuration(1000);
        scaleAnim.setInterpolator(new DecelerateInterpolator());
        mAnimatorSet = new AnimatorSet();
        // All three animations run together for 1000 ms, the same length as the splash delay.
        mAnimatorSet.play(alphaAnim).with(moveAnim).with(scaleAnim);
    }

    /**
     * Called by scaleAnim on each frame; width and height get the same value so the logo stays
     * square.
     */
    public void setLogoSize(int size) {
        ViewGroup.LayoutParams layoutParams = mLogo.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;
        mLogo.setLayoutParams(layoutParams);
        mLogo.requestLayout();
    }

    /**
     * Returns only the width, which setLogoSize keeps equal to the height.
     */
    public int getLogoSize() {
        ViewGroup.LayoutParams layoutParams = mLogo.getLayoutParams();
        return layoutParams.width;
    }

    /**
     * 检测登录的有效性
     */
    private void validityCheck() {
        // Without auto login no user is sent, so MainActivity gets no "user" extra on this path.
        if (!hasLogin()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateTo(MainActivity.class);
                }
            }, SPLASH_DISPLAY_LENGTH);
        } else {
            mStartTime = System.currentTimeMillis();
            // Missing keys come back as empty strings and are passed to login unchanged.
            String password = mSharedPreferences.getString("password", "");
            String account = mSharedPreferences.getString("account", "");
            mLoginPresenter.login(account, password);
        }
    }

    /**
     * 判断是否已经登录
     */
    private boolean hasLogin() {
        return MyApp.isAutoLoginEnabled();
    }

    /**
     * finish() removes the splash from the back stack so Back does not return to it.
     */
    private void navigateTo(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //JPush
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //JPush
        JPushInterface.onPause(this);
    }

    @Override
    public void setAccount(String account) {

    }

    @Override
    public void setPassword(String password) {

    }

    @Override
    public void setSavePasswordEnable(boolean enable) {

    }

    @Override
    public boolean isSavePasswordEnabled() {
        // Reports true while the setters around it ignore their input, since this screen has no
        // login form to fill.
        return true;
    }

    @Override
    public void setHeadImgUrl(String url) {

    }

    @Override
    public void onLoginResult(final User user) {
        // The result waits out the rest of the splash time. For example, a login that answers
        // after 300 ms gives 1000 - 300 = 700; one slower than 1000 ms goes on at once.
        long delayed = SPLASH_DISPLAY_LENGTH - System.currentTimeMillis() + mStartTime;
        if (delayed < 0L) {
            delayed = 0L;
        }
        // A null user means the login failed and leads to LoginActivity; otherwise MainActivity
        // receives the user as the "user" extra.
        if (user != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                    finish();
                }
            }, delayed);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateTo(LoginActivity.class);
                }
            }, delayed);
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showMsg(String msg) {
        // Shows messages from the presenter as a short toast.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
