/*
 * Stand-in for the Umeng share SDK (not served by any registry), written from the app's calls:
 * the image of a share, given as a bitmap or as a URL.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final String mUrl;
    private final Bitmap mBitmap;

    public UMImage(Context context, String url) {
        mUrl = url;
        mBitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        mUrl = null;
        mBitmap = bitmap;
    }

    @Override
    public String toString() {
        return mUrl != null ? mUrl : mBitmap != null ? "bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight() : "none";
    }
}
