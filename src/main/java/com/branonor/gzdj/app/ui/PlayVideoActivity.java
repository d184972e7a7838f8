/*
 * Plays one video from Intent extras and lists related resources below it; LearningResPresenter
 * pages that list through setRes and addRes, and calls playRes when a resource is picked. The
 * player stays hidden behind a play button until onClick loads mVideoUrl, and playRes reuses
 * onClick with a null view. The player callback switches the requested orientation, and
 * onConfigurationChanged resizes the player and toggles fullscreen to match. mPageHasLoad4Res
 * counts the loaded pages so that each pull-up asks for the next one.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.ResAdapter;
import com.branonor.gzdj.app.bean.Res;
import com.branonor.gzdj.app.presenter.LearningResPresenter;
import com.branonor.gzdj.app.presenter.LearningResPresenterImpl;
import com.branonor.gzdj.app.util.DensityUtil;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.LearningResView;
import com.branonor.gzdj.app.view.MediaController;
import com.branonor.gzdj.app.view.SuperVideoPlayer;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 播放视频
 */
public class PlayVideoActivity extends AppCompatActivity implements View.OnClickListener, LearningResView {

    /**
     * A page shorter than this is taken as the last page.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    private TitleBar             titleBar;

    private SuperVideoPlayer     mSuperVideoPlayer;
    private View                 mPlayBtnView;
    private String               mVideoUrl;                         // 视频地址
    private String               mVideoName;                        // 视频名称
    /**
     * Only a value of 1 at creation adds the test action; playRes sets it to 1 later, but the
     * action is added in initView alone.
     */
    private int                  mVideoOp;                          // 视频操作: 0. 不可测试, 1. 可测试
    private String               mTestUrl;                          // 测试URL
    private String               mDocId;                            // 文档ID
    private LearningResPresenter mLearningResPresenter;

    private PullUpLoadListView   mResList;                         // 资源列表
    private ResAdapter           resAdapter;
    /**
     * Set to 1 by setRes and raised by one in each addRes; after the first page plus one addition
     * it is 2, so the next pull-up asks for page 3.
     */
    private int                  mPageHasLoad4Res = 0;            // 资源列表已经加载页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        Intent intent = getIntent();
        // Missing string extras are null; video_op defaults to 0.
        mDocId = getIntent().getStringExtra("doc_id");
        mVideoUrl = intent.getStringExtra("video_url");
        mVideoName = intent.getStringExtra("video_name");
        mVideoOp = intent.getIntExtra("video_op", 0);
        mTestUrl = intent.getStringExtra("test_url");

        // An empty or missing name falls back to the default title.
        mVideoName = StringUtils.isEmpty(mVideoName) ? "在线视频" : mVideoName;

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, mVideoName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (mVideoOp == 1) {
            titleBar.setActionTextColor(Color.WHITE);
            titleBar.addAction(new TitleBar.TextAction("去测试") {
                @Override
                public void performAction(View view) {
                    // Only null is checked, so an empty test URL still opens the web view.
                    if (mTestUrl == null) {
                        Toast.makeText(PlayVideoActivity.this, "获取测试地址失败", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(PlayVideoActivity.this, WebViewActivity.class);
                        intent.putExtra("title", mVideoName);
                        intent.putExtra("url", mTestUrl);
                        startActivity(intent);
                    }
                }
            });
        }

        mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
        mResList = (PullUpLoadListView) findViewById(R.id.res_list);
        mPlayBtnView = findViewById(R.id.play_btn);

        mPlayBtnView.setOnClickListener(this);
        // The callback is a field initializer, so it is already set when onCreate runs.
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);

        mLearningResPresenter = new LearningResPresenterImpl(this, mDocId);

        resAdapter = new ResAdapter(this, R.layout.item_res, new ArrayList<Res>(), mDocId, false);
        mResList.setAdapter(resAdapter);
        mResList.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                // Requests the page after the last one loaded.
                mLearningResPresenter.loadResListAdditionally(mPageHasLoad4Res + 1);
            }
        });

        // Shown by the list while the adapter is empty.
        TextView emptyView = new TextView(this);
        emptyView.setText("暂时没有内容~");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mResList.setEmptyView(emptyView);
        mLearningResPresenter.loadResList();
    }

    // 资源列表
    @Override
    public void setRes(List<Res> resList) {
        // A null or short first page, e.g. 7 items against a page size of 10, stops further
        // pull-up loading; a full page leaves loading enabled.
        if (null == resList || resList.size() < DEFAULT_PAGE_SIZE) {
            mResList.onPullUpLoadFinished(true);
        }
        resAdapter.setData(resList);
        mPageHasLoad4Res = 1;
    }

    @Override
    public void addRes(List<Res> data) {
        // Exactly 10 items pass false and keep loading on, while 9 items or a null page end it.
        mResList.onPullUpLoadFinished(null == data || data.size() < DEFAULT_PAGE_SIZE);
        resAdapter.addData(data);
        // Counts the page even when it returned no items.
        mPageHasLoad4Res += 1;
    }

    // 播放资源
    @Override
    public void playRes(Res res) {
        // The id and the path are checked; the test URL may still be null.
        if (null != res && null != res.getResId() && null != res.getResPath()) {
            // Switches every playback field to the picked resource before playing it; mTestUrl may
            // become null here.
            mVideoName = StringUtils.isEmpty(res.getResName()) ? "在线视频" : res.getResName();
            mVideoUrl = res.getResPath();
            mVideoOp = 1;
            mTestUrl = res.getTestUrl();
            titleBar.setTitle(mVideoName);
            // onClick does not read its view argument, so the null is harmless.
            onClick(null);
        } else {
            showMsg("所选视频信息缺失,不能播放");
        }
    }

    @Override
    public void onClick(View view) {
        // Guards against a missing video_url extra before anything is played.
        if (null == mVideoUrl) {
            showMsg("所选视频信息缺失,不能播放");
            return;
        }
        mPlayBtnView.setVisibility(View.GONE);
        mSuperVideoPlayer.setVisibility(View.VISIBLE);
        // Keeps the controller visible instead of letting it hide itself.
        mSuperVideoPlayer.setAutoHideController(false);
        Uri uri = Uri.parse(mVideoUrl);
        // Starts playback from position 0.
        mSuperVideoPlayer.loadAndPlay(uri, 0);

    }

    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
        @Override
        public void onCloseVideo() {
            mSuperVideoPlayer.close();
            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);
            // Closing the video also returns a landscape request back to portrait.
            resetPageToPortrait();
        }

        @Override
        public void onSwitchPageType() {
            // Decides from the requested orientation, not from the orientation actually shown.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
                titleBar.setVisibility(View.VISIBLE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
                titleBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlayFinish() {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSuperVideoPlayer != null) {
            // Landscape hides the title bar, sets fullscreen and sizes the player to the screen
            // width and height in pixels; portrait restores width by 300 dp converted to pixels.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                titleBar.setVisibility(View.GONE);
                //设置全屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();

                float width = DensityUtil.getWidthInPx(this);
                float height = DensityUtil.getHeightInPx(this);
                mSuperVideoPlayer.getLayoutParams().height = (int) height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Clears only the fullscreen bit and keeps the other window flags.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //取消全屏设置
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                float width = DensityUtil.getWidthInPx(this);
                float height = DensityUtil.dip2px(this, 300.f);
                mSuperVideoPlayer.getLayoutParams().height = (int) height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts only when landscape was requested; the title bar is not touched here.
     */
    private void resetPageToPortrait() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    @Override
    protected void onDestroy() {
        //取消屏幕常亮
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //取消解除锁屏
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // The window flags are cleared before super.onDestroy, and the presenter is released after
        // it.
        super.onDestroy();
        mLearningResPresenter.onDestroy();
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
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are reported in pairs, matching the lifecycle callbacks.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
