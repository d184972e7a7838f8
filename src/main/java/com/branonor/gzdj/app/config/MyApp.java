/*
 * Application subclass that runs once per process before any activity. It sets up Fresco image
 * loading, keeps the application context and one private SharedPreferences file in static fields,
 * starts JPush and registers social-sharing keys. The static getters then read the logged-in
 * user's token, codes, organization and profile values from that file anywhere in the app,
 * returning an empty string before onCreate has run. clearUserInfo logs the user out by clearing
 * the push alias and removing the session keys, and toLoginActivity prompts for login.
 */
package com.branonor.gzdj.app.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.v7.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.branonor.gzdj.app.constant.Constants;
import com.branonor.gzdj.app.ui.LoginActivity;
import com.umeng.socialize.PlatformConfig;

import java.util.HashSet;

public class MyApp extends Application {
    /**
     * Set in onCreate; kept static so the helpers below can reach it without a Context argument.
     */
    private static Context mContext;
    private static SharedPreferences mSharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco must be initialized before any drawee view is inflated, which is why it runs
        // first here.
        Fresco.initialize(this);
        // Assigned before the next line because getContext() reads this field.
        mContext = this;
        // The getters read from this one file, keyed by the Constants names.
        mSharedPreferences = getContext().getSharedPreferences(Constants.SHARE_PREFERENCES_KEY, Context.MODE_PRIVATE);
        JPushInterface.setDebugMode(false);

        JPushInterface.init(this);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");

    }

    public static String getToken() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(Constants.TOKEN, "");
    }

    public static String getUserCode() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(Constants.USER_CODE, "");
    }

    public static String getOrgId() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(Constants.ORG_ID, "");
    }

    public static String getOrgType() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(Constants.ORG_TYPE, "");
    }

    public static String getOrgName() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(Constants.ORG_NAME, "");
    }

    public static String getUserType() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(Constants.USER_TYPE, "");
    }

    public static String getVolunteerType() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(Constants.VOLUNTEER_TYPE, "");
    }

    public static String getAvatar() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(Constants.HEAD_IMG, "");
    }

    /**
     * Auto-login needs the flag set to true and a stored password. A missing password key returns
     * null and fails the check even when the flag is set.
     */
    public static boolean isAutoLoginEnabled() {
        return (mSharedPreferences != null)
                && mSharedPreferences.getBoolean(Constants.AUTO_LOGIN, false)
                && mSharedPreferences.getString(Constants.PASSWORD, null) != null;
    }

    public static String getUserName() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(Constants.USERNAME, "");
    }

    public static String getOrgCode() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(Constants.ORG_CODE, "");
    }

    /**
     * getUserCode falls back to an empty string, so a missing key or a code of only spaces gives
     * false.
     */
    public static boolean hasLoginIn() {
        return getUserCode() != null && getUserCode().trim().length() > 0;
    }

    /**
     * Builds the Intent up front and shows a dialog. Only the OK button starts LoginActivity;
     * cancel just dismisses it.
     */
    public static void toLoginActivity(final Activity activity) {
        final Intent intent = new Intent(activity, LoginActivity.class);
        new AlertDialog.Builder(activity).setMessage("您还未登录i红棉哦。请登录成功后,查看详情信息^_^")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                }).create().show();
    }

    public static String getCurrentUserId() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(Constants.USER_ID, "");
    }

    public static Context getContext() {
        return mContext;
    }


    /**
     * 清除用户登录信息
     */
    public static void clearUserInfo() {
        // 清除 推送昵称标记
        JPushInterface.setAliasAndTags(MyApp.getContext(), "", new HashSet<String>());
        // 清除本地用户登陆数据
        mSharedPreferences.edit().remove(Constants.TOKEN).remove(Constants.ORG_ID)
                .remove(Constants.ORG_NAME).remove(Constants.USER_CODE).remove(Constants.AUTO_LOGIN).apply();

    }

    /**
     * Installs MultiDex support on the base context so classes in secondary dex files can load on
     * platforms without native multidex.
     */
    @Override
    public void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }


}
