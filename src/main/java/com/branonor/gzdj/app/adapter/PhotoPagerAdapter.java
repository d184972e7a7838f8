/*
 * Builds a new PhotoDraweeView for each page the pager asks for, adds it to the container at full
 * size, and returns that view as the page key. isViewFromObject matches the key by identity, and
 * destroyItem removes the same view. A null URL list gives zero pages, so instantiateItem is never
 * reached with it.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * One zoomable page per image URL, loaded through Fresco. Taps on any page go to the listener set
 * last, so clearing it also silences pages already made.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private List<String> mUrls;
    private Context mContext;
    private OnPhotoTapListener mOnPhotoTapListener;

    public PhotoPagerAdapter(List<String> urls, Context context) {
        mUrls = urls;
        mContext = context;
    }

    public void setOnPhotoClickListener(OnPhotoTapListener onPhotoTapListener) {
        mOnPhotoTapListener = onPhotoTapListener;
    }

    @Override
    public int getCount() {
        return mUrls == null ? 0 : mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoDraweeView photoView = new PhotoDraweeView(mContext);
        // The wrapper reads mOnPhotoTapListener only when a tap happens, so the null check covers
        // a listener set or cleared after the page was made.
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (mOnPhotoTapListener != null) {
                    mOnPhotoTapListener.onPhotoTap(view, x, y);
                }
            }
        });
        // position is below getCount, so mUrls is non-null here; Fresco loads the parsed URI
        // asynchronously into the view.
        photoView.setImageURI(Uri.parse(mUrls.get(position)));
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
