/*
 * Shows a document as a series of images. setupView asks the presenter to query the file named by
 * the "path" extra, then repeats that query every five seconds through an Rx interval held in
 * mCompositeSubscription. The first setImageUrlList call hides the loading layout, shows the save
 * menu item, stops the polling and adds a DocumentFragment with the image URLs. Later calls do
 * nothing because the container already holds a fragment. Tapping a photo toggles immersive
 * full-screen mode and slides the toolbar away or back.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.fragment.DocumentFragment;
import com.branonor.gzdj.app.presenter.DocumentPreviewPresenter;
import com.branonor.gzdj.app.presenter.DocumentPreviewPresenterImpl;
import com.branonor.gzdj.app.view.DocumentPreviewView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class DocumentPreviewActivity extends BaseActivity implements DocumentFragment.OnPhotoClickedListener ,DocumentPreviewView{

    public static final String ARG_TITLE = "title";
    private static final String TAG      = "DocumentPreviewActivity";
    private String                mRelativePath;
    private Toolbar               mToolbar;
    private Menu                  mMenu;
    private View                  mLoadingLayout;
    private TextView              mTip;
    private ProgressBar           mProgressBar;
    private FragmentManager       mFragmentManager;
    private DocumentFragment    mDocumentFragment;
    private ObjectAnimator        mToolbarAnimator;
    /**
     * Tracks which way the toolbar animator last ran, so the next tap plays it in the opposite
     * direction.
     */
    private boolean               isToolbarHidden = false;
    private TextView              mTitle;
    /**
     * Holds the polling subscription; it is unsubscribed when the images arrive and again in
     * onDestroy.
     */
    private CompositeSubscription mCompositeSubscription;
    private DocumentPreviewPresenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_document;
    }

    @Override
    protected void initView() {
        mCompositeSubscription = new CompositeSubscription();
        mToolbar = (Toolbar) findViewById(R.id.title_bar);
        mLoadingLayout = findViewById(R.id.layout_loading);
        mTip = (TextView) findViewById(R.id.tv);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mFragmentManager = getSupportFragmentManager();
        mTitle=(TextView) findViewById(R.id.tv_title);
        final Intent intent=getIntent();
        mRelativePath = intent.getStringExtra("path");
        mTitle.setText(intent.getStringExtra("title"));
        mPresenter=new DocumentPreviewPresenterImpl(this);
    }

    @Override
    protected void setupView() {
        setSupportActionBar(mToolbar);
        // The first query runs at once; the interval's first tick comes only after five seconds.
        mPresenter.queryAndLoad(mRelativePath);
        // Poll every 5 seconds until the preview images are ready
            mCompositeSubscription.add(Observable.interval(5, TimeUnit.SECONDS).subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Under the Rx contract no onNext follows onError, so an error both shows this
                    // message and ends the polling.
                    showMsg("发生异常，请稍后再试！");
                }

                @Override
                public void onNext(Long aLong) {
                    mPresenter.queryAndLoad(mRelativePath);
                }
            }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                // mDocumentFragment is assigned in setImageUrlList, the same call that makes this
                // save item visible.
                mDocumentFragment.saveCurrentPhoto();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_document, menu);
        // Kept so setImageUrlList can reveal the save item, so this must run before the first
        // image list arrives.
        mMenu = menu;
        return true;
    }

    @Override
    public void onPhotoClicked(View view) {
        toggleHideyBar();
    }

    public void toggleHideyBar() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // OR-ing in the sticky-immersive flag leaves the value unchanged only if the flag is
        // already set; the result is used only for logging.
        boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.i(TAG, "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }
        // Each flag is XOR-ed, so one call hides the bars and the next restores them; each flag is
        // toggled only on the API level where it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        // Created on the first tap, when the toolbar has been measured; it moves the toolbar from
        // 0 to minus its height, just off the top. The height is captured only once.
        if (mToolbarAnimator == null) {
            mToolbarAnimator = ObjectAnimator.ofFloat(mToolbar, "TranslationY", 0, -mToolbar.getMeasuredHeight());
        }
        // reverse plays the same animation back to a translation of 0, bringing the toolbar back.
        if (isToolbarHidden) {
            mToolbarAnimator.reverse();
            isToolbarHidden = false;
        } else {
            mToolbarAnimator.start();
            isToolbarHidden = true;
        }
    }

    @Override
    public void setImageUrlList(ArrayList<String> imageUrlList) {
        // Only the first image list creates the fragment, since a second add into the same
        // container would stack fragments.
        if (mFragmentManager.findFragmentById(R.id.container) == null) {
            mLoadingLayout.setVisibility(View.GONE);
            mMenu.findItem(R.id.action_save).setVisible(true);
            // Once a CompositeSubscription is unsubscribed, anything added later is unsubscribed
            // at once, so polling cannot restart on this instance.
            mCompositeSubscription.unsubscribe();
            mDocumentFragment = DocumentFragment.newInstance(imageUrlList, 0);
            mFragmentManager.beginTransaction().add(R.id.container, mDocumentFragment).commit();
        }
    }

    @Override
    public String getFilePath() {
        return mRelativePath;
    }

    @Override
    public void onNetworkError() {
        // Only the spinner is hidden; the interval keeps polling, so a later successful query can
        // still load the images.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeSubscription.unsubscribe();
    }
}
