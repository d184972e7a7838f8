/*
 * Shows a list of image URLs as a swipeable pager with a current/total counter and previous/next
 * buttons, and can save the visible image. newInstance packs the URLs and start index into
 * arguments, onCreate unpacks them, and onCreateView builds the adapter and wires the views. After
 * that, mCurrentPos, updated in onPageSelected, is the index that the counter, button visibility,
 * button clicks and saving all read. The host activity must implement OnPhotoClickedListener; each
 * photo tap notifies it and slides the navigation bar out of view or back.
 */
package com.branonor.gzdj.app.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.PhotoPagerAdapter;
import com.branonor.gzdj.app.util.PhotoDownloadUtils;

import java.util.ArrayList;
import java.util.List;

import me.relex.photodraweeview.OnPhotoTapListener;

public class DocumentFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, OnPhotoTapListener {

    private static final String ARG_URLS = "urls";
    private static final String ARG_CURRENT_POS = "current_pos";
    private List<String> mUrls;
    private PhotoPagerAdapter mAdapter;
    private int mCurrentPos = 0;
    private TextView mCurrentPosTextView;
    private TextView mPageCountTextView;
    private ViewPager mViewPager;
    private ImageView mPrevButton;
    private ImageView mNextButton;
    private PhotoDownloadUtils mPhotoDownloadUtils;
    private OnPhotoClickedListener mListener;
    private View mNavigateView;
    private ObjectAnimator mHideAnimator;
    private boolean isNavigateViewHided = false;

    public DocumentFragment() {
        // Required empty public constructor
    }

    /**
     * Uses arguments rather than constructor parameters so the URLs and position survive the
     * framework recreating the fragment through the empty constructor.
     */
    public static DocumentFragment newInstance(ArrayList<String> urls, int pos) {
        DocumentFragment fragment = new DocumentFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_URLS, urls);
        args.putInt(ARG_CURRENT_POS, pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrls = getArguments().getStringArrayList(ARG_URLS);
            mCurrentPos = getArguments().getInt(ARG_CURRENT_POS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mAdapter = new PhotoPagerAdapter(mUrls, getContext());
        mAdapter.setOnPhotoClickListener(this);

        View view = inflater.inflate(R.layout.fragment_document, container, false);

        // With no URLs the fragment shows no view, and initView and setupView are skipped, so
        // every view field stays null.
        if (mUrls == null) {
            return null;
        }
        initView(view);
        setupView();

        return view;
    }

    private void setupView() {
        mViewPager.setAdapter(mAdapter);
        // Sets the start page before adding the page listener, so the initial selection does not
        // pass through onPageSelected; the counter is set by hand instead, shown 1-based.
        mViewPager.setCurrentItem(mCurrentPos);
        mPageCountTextView.setText(String.valueOf(mUrls.size()));
        mCurrentPosTextView.setText(String.valueOf(mCurrentPos + 1));
        mViewPager.addOnPageChangeListener(this);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        // With one image or none, both buttons are GONE and leave the layout, rather than
        // INVISIBLE as adjustPrevAndNextButton uses.
        if (mUrls.size() <= 1) {
            mPrevButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        } else {
            adjustPrevAndNextButton();
        }
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mCurrentPosTextView = (TextView) view.findViewById(R.id.tv_current_pos);
        mPageCountTextView = (TextView) view.findViewById(R.id.tv_page_count);
        mPrevButton = (ImageView) view.findViewById(R.id.bt_prev);
        mNextButton = (ImageView) view.findViewById(R.id.bt_next);
        mPhotoDownloadUtils = new PhotoDownloadUtils(getContext());
        mNavigateView = view.findViewById(R.id.layout_navigate);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        mCurrentPosTextView.setText(String.valueOf(position + 1));
        mCurrentPos = position;
        adjustPrevAndNextButton();
    }

    /**
     * Tests the last page first. With 3 URLs, index 2 hides Next, index 0 hides Prev and index 1
     * shows both. INVISIBLE keeps each button's space so the bar does not shift.
     */
    private void adjustPrevAndNextButton() {
        if (mCurrentPos == mUrls.size() - 1) {
            mNextButton.setVisibility(View.INVISIBLE);
            mPrevButton.setVisibility(View.VISIBLE);
        } else if (mCurrentPos == 0) {
            mPrevButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
        } else {
            mPrevButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Moves one page with animation; ViewPager clamps an out-of-range index. mCurrentPos
        // itself changes only when onPageSelected fires.
        if (v == mPrevButton) {
            mViewPager.setCurrentItem(mCurrentPos - 1, true);
        } else if (v == mNextButton) {
            mViewPager.setCurrentItem(mCurrentPos + 1, true);
        }
    }

    /**
     * Does nothing before initView has run. Without storage permission it requests it with code 0,
     * and the save then happens in onRequestPermissionsResult instead.
     */
    public void saveCurrentPhoto() {

        if (mPhotoDownloadUtils == null) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            mPhotoDownloadUtils.savePhoto(mUrls.get(mCurrentPos));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 matches the request in saveCurrentPhoto. An empty result array means the request
        // was cancelled, which counts as refused.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoDownloadUtils.savePhoto(mUrls.get(mCurrentPos));
            } else {
                Toast.makeText(getContext(), "权限不足,需要赋予访问存储器的权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPhotoClickedListener) {
            mListener = (OnPhotoClickedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPhotoClickedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mAdapter != null) {
            // Drops the adapter's reference back to this fragment so tap callbacks stop after
            // detach.
            mAdapter.setOnPhotoClickListener(null);
        }
        mListener = null;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (mListener != null) {
            mListener.onPhotoClicked(view);
            // Created lazily on the first tap, when the navigation view has been measured, so the
            // slide distance equals its measured height.
            if (mHideAnimator == null) {
                mHideAnimator = ObjectAnimator.ofFloat(mNavigateView, "TranslationY", 0, mNavigateView.getMeasuredHeight());
            }
            // The flag records which end the animator was last sent to: reverse slides the bar
            // back to 0, and start slides it down by its height.
            if (isNavigateViewHided) {
                mHideAnimator.reverse();
                isNavigateViewHided = false;
            } else {
                mHideAnimator.start();
                isNavigateViewHided = true;
            }
        }
    }

    public interface OnPhotoClickedListener {
        void onPhotoClicked(View v);
    }
}
