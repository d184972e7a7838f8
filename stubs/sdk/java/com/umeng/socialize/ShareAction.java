/*
 * Stand-in for the Umeng share SDK (not served by any registry), written from the app's calls.
 * open() shows the share board of the given platforms; the platform the user picks receives the
 * share, which here is recorded in the log (tag "UMShare") since the platforms' apps are not on
 * this host.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA[] mPlatforms = SHARE_MEDIA.values();
    private String mTitle;
    private String mText;
    private UMImage mMedia;
    private String mTargetUrl;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        mPlatforms = platforms;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        mMedia = media;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public void open() {
        String[] names = new String[mPlatforms.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = mPlatforms[i].getShowWord();
        }
        new android.app.AlertDialog.Builder(mActivity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(mPlatforms[which]);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        Log.i("UMShare", platform + " title=" + mTitle + " text=" + mText + " url=" + mTargetUrl + " media=" + mMedia);
        Toast.makeText(mActivity, platform.getShowWord() + " 分享成功", Toast.LENGTH_SHORT).show();
    }
}
