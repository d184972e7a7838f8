package com.branonor.gzdj.app.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * 用户信息界面的view
 */
public interface UserInfoView extends BaseView{

    /**
     * 设置用户头像 url 路径
     * @param avatarUrl
     */
    void setUserAvatarUrl(String avatarUrl);

    /**
     * 设置用户的组织
     * @param firm
     */
    void setOrg(String firm);

    /**
     * 设置用户名
     * @param username
     */
    void setUsername(String username);

    /**
     * 设置用户code
     * @param code
     */
    void setUserCode(String code);

    /**
     * 设置本地头像图片路径
     * @param nativeImageUrl
     */
    void setNativeImageUrl(@Nullable String nativeImageUrl);

    /**
     * Notices arrive as plain strings, not beans.
     */
    void setNoticeList(List<String> list);

    /**
     * 返回当前界面的context对象
     * @return this
     */
    Context getContext();

    /**
     * This matches the signatures of Activity.startActivityForResult and
     * Fragment.startActivityForResult, so an implementing Activity or Fragment satisfies it with
     * its inherited method.
     */
    void startActivityForResult(Intent intent, int requestCode);
}
