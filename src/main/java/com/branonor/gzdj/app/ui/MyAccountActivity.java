/*
 * The My Account screen, built on BaseActivity. initView reads the user passed in and creates the
 * presenter, which this screen uses for loading content, avatar editing, activity results and file
 * downloads. setupView wires the clicks, then either loads the content or sends a logged-out user
 * to the login screen. The password change and the update check call HttpMethods directly, and
 * their subscriptions share one CompositeSubscription that onDestroy unsubscribes. An update runs
 * as checkUpdate, then the confirm dialog, then the presenter's downloadFile, then the download
 * callbacks at the end of this class, the last of which opens the downloaded package.
 */
package com.branonor.gzdj.app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.UpdateBean;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.constant.Constants;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.presenter.UserInfoPresenter;
import com.branonor.gzdj.app.presenter.UserPresenterImpl;
import com.branonor.gzdj.app.util.FileUtils;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.DownloadView;
import com.branonor.gzdj.app.view.UserInfoView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * My account, opened from the main screen's menu with the "user" extra: the user's avatar, name,
 * account and organisation, avatar change, password change, about, feedback, update check and
 * log-out.
 */
public class MyAccountActivity extends BaseActivity implements UserInfoView, DownloadView, View.OnClickListener {

    private TitleBar mTitleBar;
    private SimpleDraweeView mAvatar;
    private TextView mUserName;
    private TextView mAccount;
    private TextView mOrg;
    private TextView mVersion;
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;

    /**
     * May be null when the extra is missing; setupView then fills the profile from the stored
     * session.
     */
    private User mUser;
    private UserInfoPresenter mPresenter;
    private CompositeSubscription mCompositeSubscription;
    /**
     * Read once in initView. It is shown in the version line and sent with the update check, and
     * it is empty when the package lookup fails.
     */
    private String mVersionName;
    /**
     * True from the start of an update download to its end. Progress reports that reach the main
     * thread after the end are dropped, so they cannot overwrite the final state.
     */
    private boolean isDownloading = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_account;
    }

    @Override
    protected void initView() {
        // getParcelableExtra gives null when the "user" extra is missing; that case is handled in
        // setupView.
        mUser = getIntent().getParcelableExtra("user");

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mAvatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        mUserName = (TextView) findViewById(R.id.tv_name);
        mAccount = (TextView) findViewById(R.id.tv_account);
        mOrg = (TextView) findViewById(R.id.tv_org);
        mVersion = (TextView) findViewById(R.id.tv_version);
        mOldPassword = (EditText) findViewById(R.id.et_old_password);
        mNewPassword = (EditText) findViewById(R.id.et_new_password);
        mConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);

        // The presenter is created with the user as passed in, which may be null.
        mPresenter = new UserPresenterImpl(this, mUser);
        // Without a download view the presenter ignores downloadFile.
        mPresenter.setDownloadView(this);
        // Created here, before any click can trigger a request, because updatePassword and
        // checkUpdate both add to it.
        mCompositeSubscription = new CompositeSubscription();
        mVersionName = getVersionName();
    }

    @Override
    protected void setupView() {
        TitleBarHelper.initTitleBar(this, mTitleBar, "我的账户");
        // While an update downloads, the download callbacks overwrite this line with their status.
        mVersion.setText("当前版本 " + mVersionName);

        mAvatar.setOnClickListener(this);
        findViewById(R.id.bt_update_password).setOnClickListener(this);
        findViewById(R.id.ll_about).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_check_update).setOnClickListener(this);
        findViewById(R.id.bt_logout).setOnClickListener(this);

        if (MyApp.hasLoginIn()) {
            // The main screen passes no user when it was opened without a fresh login; the stored
            // session then fills the profile.
            if (mUser == null) {
                setUsername(MyApp.getUserName());
                setUserCode(MyApp.getUserCode());
                setOrg(MyApp.getOrgName());
                setUserAvatarUrl(MyApp.getAvatar());
            }
            // loadContent runs whether or not a user was passed in; without a session, nothing is
            // loaded and the login screen is opened.
            mPresenter.loadContent();
        } else {
            MyApp.toLoginActivity(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar and password actions need a session; about, feedback, update check and
            // log-out work without one.
            case R.id.iv_avatar:
                if (!MyApp.hasLoginIn()) {
                    MyApp.toLoginActivity(this);
                    return;
                }
                mPresenter.showEditAvatarDialog();
                break;
            case R.id.bt_update_password:
                if (!MyApp.hasLoginIn()) {
                    MyApp.toLoginActivity(this);
                    return;
                }
                updatePassword();
                break;
            case R.id.ll_about:
                startActivity(new Intent(this, AboutMeActivity.class));
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.ll_check_update:
                checkUpdate();
                break;
            case R.id.bt_logout:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Checked in the order old, new, confirm, then the match of new and confirm; nothing is sent
     * until all pass.
     */
    private void updatePassword() {
        // The passwords are taken exactly as typed, without trimming, so spaces count as
        // characters.
        String oldPwd = mOldPassword.getText().toString();
        final String newPwd = mNewPassword.getText().toString();
        String confirmPwd = mConfirmPassword.getText().toString();
        if (oldPwd.isEmpty()) {
            showMsg("请输入原密码");
            mOldPassword.requestFocus();
            return;
        }
        if (newPwd.isEmpty()) {
            showMsg("请输入新密码");
            mNewPassword.requestFocus();
            return;
        }
        if (confirmPwd.isEmpty()) {
            showMsg("请再次输入新密码");
            mConfirmPassword.requestFocus();
            return;
        }
        // For example, old "a", new "abc" and confirm "abd" pass the three empty checks, then fail
        // here: the mismatch message shows and focus moves to the confirm field.
        if (!newPwd.equals(confirmPwd)) {
            showMsg("两次输入的新密码不一致");
            mConfirmPassword.requestFocus();
            return;
        }
        // The account code and token come from the stored session, not from mUser, and the new
        // password is passed before the old one.
        mCompositeSubscription.add(HttpMethods.updatePassword(MyApp.getUserCode(), newPwd, oldPwd, MyApp.getToken(),
                new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // A remembered password is replaced, so the next auto-login sends the new one.
                        SharedPreferences preferences = getSharedPreferences(Constants.SHARE_PREFERENCES_KEY, Context.MODE_PRIVATE);
                        // Only overwritten when a password is already stored; when none is stored,
                        // none is added.
                        if (preferences.contains(Constants.PASSWORD)) {
                            preferences.edit().putString(Constants.PASSWORD, newPwd).apply();
                        }
                        // The fields are cleared only on success; on error the typed values stay.
                        mOldPassword.setText("");
                        mNewPassword.setText("");
                        mConfirmPassword.setText("");
                        showMsg("密码修改成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                }));
    }

    private void checkUpdate() {
        // Sends the current version name; if the package lookup failed, an empty name is sent as
        // it is.
        mCompositeSubscription.add(HttpMethods.checkUpdate(mVersionName, new Subscriber<UpdateBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(UpdateBean updateBean) {
                // updateFlag 1 means a newer version exists.
                if (updateBean != null && updateBean.getUpdateFlag() == 1) {
                    // A null bean, or any flag other than 1, counts as already up to date.
                    showUpdateDialog(updateBean);
                } else {
                    showMsg("已是最新版本");
                }
            }
        }));
    }

    private void showUpdateDialog(final UpdateBean updateBean) {
        // A null listener on the negative button just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage(updateBean.getUpdateDesc())
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = updateBean.getUpdateUrl();
                        // DownloadMethods gives no request for an empty URL.
                        if (url == null || url.isEmpty()) {
                            showMsg("下载地址为空");
                        } else {
                            mPresenter.downloadFile(url);
                        }
                    }
                }).create().show();
    }

    /**
     * Clears the stored session, then leaves for the login screen. The main screen behind was built
     * for the logged-in user, so the task is cleared with it; the next start shows the tabs logged out.
     */
    private void logout() {
        // Cleared first, so the login screen starts with no stored session.
        MyApp.clearUserInfo();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK, and it removes every activity of
        // the task, this one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter started the gallery or camera from showEditAvatarDialog.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCompositeSubscription holds only this screen's password and update-check requests; the
        // presenter's own work is left to its onDestroy.
        mPresenter.onDestroy();
        mCompositeSubscription.unsubscribe();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setUserAvatarUrl(String avatarUrl) {
        // Loads the avatar from the given URL into the drawee view.
        mAvatar.setImageURI(avatarUrl);
    }

    @Override
    public void setOrg(String org) {
        mOrg.setText(org);
    }

    @Override
    public void setUsername(String username) {
        mUserName.setText(username);
    }

    @Override
    public void setUserCode(String code) {
        mAccount.setText(code);
    }

    @Override
    public void setNativeImageUrl(@Nullable String nativeImageUrl) {
        // A local file path; a failed decode leaves the avatar empty.
        mAvatar.setImageBitmap(BitmapFactory.decodeFile(nativeImageUrl));
    }

    @Override
    public void setNoticeList(List<String> list) {
        // This screen has no notice ticker, so the notices loadContent fetches are not shown.
    }

    /**
     * This screen has no progress indicator, so the presenter's show and hide calls have no
     * visible effect.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showMsg(String msg) {
        // Required by the view interfaces; shows the same short toast as BaseActivity's showToast.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartDownload() {
        // Set before any progress can arrive, so reports are shown from the first one onward.
        isDownloading = true;
        showMsg("开始下载新版本");
        mVersion.setText("正在下载");
    }

    @Override
    public void showDownloadNotification(final long downloaded, final long total, final String url) {
        // Progress is reported from the download thread, so the text is set on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cases are checked in order. A non-null url means done, a negative count
                // means failed, and anything else is progress, shown only while the download flag
                // is set. For example, (512, 2048, null) during a download shows "正在下载
                // 512/2048KB". The done and failed texts are not gated by the flag, so they still
                // apply when they arrive after the end.
                if (url != null) {
                    mVersion.setText("下载完成");
                } else if (downloaded < 0) {
                    mVersion.setText("下载失败");
                } else if (isDownloading) {
                    mVersion.setText("正在下载 " + downloaded + "/" + total + "KB");
                }
            }
        });
    }

    @Override
    public void onFinishDownload(String filePath) {
        // Cleared first, so progress runnables still queued are dropped; a null path means there
        // is nothing to open.
        isDownloading = false;
        if (filePath == null) {
            return;
        }
        // Opens the downloaded package when some installed app can handle it.
        Intent intent = FileUtils.getFileOpenIntent(this, filePath);
        // resolveActivity gives null when no installed activity accepts the intent, and
        // startActivity would then throw ActivityNotFoundException.
        ComponentName cn = intent.resolveActivity(getPackageManager());
        if (cn != null) {
            startActivity(intent);
        } else {
            showMsg("没有合适的程序打开该文件!");
        }
    }
}
