/*
 * Shows one course, chosen by the "doc_id" intent extra, in a header plus a three-page ViewPager
 * holding the intro, the resource list and the review list. A LearningDetailPresenterImpl loads
 * the data and calls back setContent for the details. It calls setReviews/addReviews and
 * setRes/addRes for the lists. Each list pages on pull-up, using a counter that the set* callbacks
 * reset to 1 and the add* callbacks increment. The tab labels, the indicator lines and the pager
 * are kept in step through onClick and onPageSelected. The action buttons launch the video player,
 * a web test or the write-attainment screen, using URLs cached by setContent.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.ResAdapter;
import com.branonor.gzdj.app.adapter.ReviewAdapter;
import com.branonor.gzdj.app.adapter.ViewPagerAdapter;
import com.branonor.gzdj.app.bean.LearnReview;
import com.branonor.gzdj.app.bean.Res;
import com.branonor.gzdj.app.bean.Study;
import com.branonor.gzdj.app.presenter.LearningDetailPresenter;
import com.branonor.gzdj.app.presenter.LearningDetailPresenterImpl;
import com.branonor.gzdj.app.util.DateTimeUtils;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.LearningDetailView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习详情界面
 */
public class StudyDetailActivity extends BaseActivity implements LearningDetailView, View.OnClickListener {

    private SimpleDraweeView mImage;
    private TextView mTitle;
    private TextView mType;
    private TextView mCredit;
    private TextView mTime;
    private TextView mCourseIntro;
    private TextView mCourseType;
    private TextView mCourseCate;
    private PullUpLoadListView mReviewListView;
    private PullUpLoadListView mResListView;
    private LearningDetailPresenter mLearningDetailPresenter;
    /**
     * Course id from the intent; passed on to the presenter, the ResAdapter and the video and
     * write-attainment screens.
     */
    private String mDocId;
    /**
     * Null until setContent runs, and onClick checks it before opening the test page.
     */
    private String mTestUrl;
    /**
     * Null until setContent runs; a null value makes the video button show a toast instead of
     * navigating.
     */
    private String mVideoUrl;

    private String mVideoName;
    /**
     * A page with fewer items than this, or a null page, tells the list that nothing more can be
     * pulled up.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Count of review pages loaded; a pull-up asks for mPageHasLoad + 1. For example, after
     * setReviews it is 1, the next request is page 2, and addReviews then makes it 2.
     */
    private int mPageHasLoad = 0;
    /**
     * Same paging counter for the resource list, driven by setRes and addRes.
     */
    private int mPageHasLoad4Res = 0;
    private ReviewAdapter adapter;
    private ResAdapter resAdapter;
    private ViewPager viewPager;  //对应的viewPager
    private ImageView tab_line1;//指示标签
    private ImageView tab_line2;//指示标签
    private ImageView tab_line3;//指示标签
    private int currentIndex;
    private TextView course_intro;
    private TextView study_att;
    private TextView video_list;
    private int screenWidth;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_study_detail;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        mDocId = intent.getStringExtra("doc_id");
        // Created first so the pull-up listeners and the load at the end of initView have a
        // presenter bound to this doc id.
        mLearningDetailPresenter =
                new LearningDetailPresenterImpl(this, mDocId);


        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "课程详情");
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            //半透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleBar.setActionTextColor(Color.WHITE);

        Button writeAttButton = (Button) findViewById(R.id.bt_write_att);
        Button onlineVideoButton = (Button) findViewById(R.id.bt_online_video);
        Button onlineTestButton = (Button) findViewById(R.id.bt_test);

        // Listeners are attached only when all three buttons exist; if any one is missing, none of
        // them respond.
        if (writeAttButton != null && onlineTestButton != null && onlineVideoButton != null) {
            writeAttButton.setOnClickListener(this);
            onlineVideoButton.setOnClickListener(this);
            onlineTestButton.setOnClickListener(this);
        }
        mImage = (SimpleDraweeView) findViewById(R.id.image);
        mTitle = (TextView) findViewById(R.id.title);
        mType = (TextView) findViewById(R.id.type);
        mCredit = (TextView) findViewById(R.id.credit);
        mTime = (TextView) findViewById(R.id.time);

        course_intro =(TextView)findViewById(R.id.course_intro);
        study_att =(TextView)findViewById(R.id.study_attainment);
        video_list =(TextView)findViewById(R.id.video_list);

        // The tab labels share onClick, which maps each label to a pager page.
        course_intro.setOnClickListener(this);
        study_att.setOnClickListener(this);
        video_list.setOnClickListener(this);
        //viewpager

        LayoutInflater inflater = getLayoutInflater();

        //将要分页显示的View装入数组中
        ArrayList<View> pageViews = new ArrayList<>();
        // Inflated without a parent; the ViewPagerAdapter receives them as standalone page views.
        View view1 = inflater.inflate(R.layout.course_intro,null);
        View view2 = inflater.inflate(R.layout.study_res, null);
        View view3 = inflater.inflate(R.layout.study_attainment, null);

        // Insertion order fixes the page indices: 0 intro, 1 resources, 2 reviews. These are the
        // indices used by onClick, onPageSelected and switchIndicator.
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);

        mCourseIntro = (TextView) view1.findViewById(R.id.intro_detail);
        mCourseType = (TextView) view1.findViewById(R.id.intro_type);
        mCourseCate = (TextView) view1.findViewById(R.id.intro_cate);

        mReviewListView = (PullUpLoadListView) view3.findViewById(R.id.attainment_list);
        adapter = new ReviewAdapter(this, R.layout.item_review, new ArrayList<LearnReview>());
        mReviewListView.setAdapter(adapter);
        mReviewListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                // Requests the next review page after the highest one already loaded.
                mLearningDetailPresenter.loadReviewListAdditionally((mPageHasLoad + 1), false);
            }
        });

        mResListView = (PullUpLoadListView) view2.findViewById(R.id.res_list);
        resAdapter = new ResAdapter(this, R.layout.item_res, new ArrayList<Res>(), mDocId, true);
        mResListView.setAdapter(resAdapter);
        mResListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                // Requests the next resource page after the highest one already loaded.
                mLearningDetailPresenter.loadResListAdditionally((mPageHasLoad4Res + 1));
            }
        });

        // A single placeholder view is added under the review list's parent and given to both
        // lists as their empty view.
        TextView tv = new TextView(this);
        tv.setText("暂时没有内容~");
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) mReviewListView.getParent()).addView(tv);
        mReviewListView.setEmptyView(tv);
        mResListView.setEmptyView(tv);

        viewPager = (ViewPager) findViewById(R.id.viewPages);

        //设置viewpager适配器
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tab_line1 = (ImageView) findViewById(R.id.tab_line1);
        tab_line2 = (ImageView) findViewById(R.id.tab_line2);
        tab_line3 = (ImageView) findViewById(R.id.tab_line3);
        // onPageSelected fires for swipes and for setCurrentItem calls from the tab labels. It
        // greys every label, then highlights the selected one and moves the indicator line.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                resetTextView();
                switch (position) {
                    case 0:
                        course_intro.setTextColor(Color.parseColor("#EB3922"));
                        break;
                    case 1:
                        video_list.setTextColor(Color.parseColor("#EB3922"));
                        break;
                    case 2:
                        study_att.setTextColor(Color.parseColor("#EB3922"));
                        break;
                }
                switchIndicator(position);
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // First request for the course details; the results arrive through setContent and the list
        // callbacks.
        mLearningDetailPresenter.loadLearningDetail();
    }

    /**
     * 切换指示标签
     */
    private void switchIndicator(int i) {
        // Leaves exactly one indicator line visible; a position outside 0–2 leaves all three
        // unchanged.
        switch (i) {
            case 0:
                tab_line1.setVisibility(View.VISIBLE);
                tab_line2.setVisibility(View.INVISIBLE);
                tab_line3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tab_line1.setVisibility(View.INVISIBLE);
                tab_line2.setVisibility(View.VISIBLE);
                tab_line3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tab_line1.setVisibility(View.INVISIBLE);
                tab_line2.setVisibility(View.INVISIBLE);
                tab_line3.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void setupView() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.course_intro:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.study_attainment:
                viewPager.setCurrentItem(2, true);
                break;
            case R.id.bt_online_video:
                // No URL is cached before setContent runs, or when the course has none, so the
                // user gets a toast and nothing is opened.
                if (mVideoUrl == null) {
                    Toast.makeText(this, "视频资源获取失败", Toast.LENGTH_LONG).show();
                    break;
                }
                // The player receives the video, the test URL and the doc id, so it can go on to
                // the test and link back to this course.
                Intent intent = new Intent(this, PlayVideoActivity.class);
                intent.putExtra("video_url", mVideoUrl);
                intent.putExtra("video_name", mVideoName);
                intent.putExtra("test_url", mTestUrl);
                intent.putExtra("video_op", 1);
                intent.putExtra("doc_id", mDocId);
                startActivity(intent);
                break;
            case R.id.bt_test:
                // With no test URL the button does nothing and shows no message.
                if (mTestUrl != null) {
                    Intent intentWebView = new Intent(this, WebViewActivity.class);
                    // The web page title is taken from the title view's current text, so it is
                    // empty if pressed before setContent.
                    intentWebView.putExtra("title", mTitle.getText().toString());
                    intentWebView.putExtra("url", mTestUrl);
                    startActivity(intentWebView);
                }
                break;
            case R.id.bt_write_att:
                Intent intent_write = new Intent(this, WriteAttainmentActivity.class);
                intent_write.putExtra("doc_id", mDocId);
                startActivity(intent_write);
                break;
            case R.id.video_list:
                viewPager.setCurrentItem(1, true);
                break;
            default:
                break;
        }
    }

    /*
     * 将所有的TextView选项置灰
     */
    private void resetTextView() {
        course_intro.setTextColor(Color.parseColor("#333333"));
        study_att.setTextColor(Color.parseColor("#333333"));
        video_list.setTextColor(Color.parseColor("#333333"));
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
    public void setContent(Study study) {
        // Fills the header and the intro page and caches the video and test URLs that the buttons
        // read later.
        mImage.setImageURI(study.getDocImg());
        mTime.setText(DateTimeUtils.adjustDate(study.getTime()));
        mTitle.setText(study.getTitle());
        mType.setText(new StringBuilder("分类：").append(study.getCatName()));
        // For example, doc type T and score 3 display as "T：3分".
        mCredit.setText(new StringBuilder(study.getDocType()).append("：").append(study.getDocScore()).append("分"));
        mVideoUrl = study.getResUrl();
        mVideoName = study.getResName();
        mTestUrl = study.getTestUrl();
        mCourseIntro.setText(study.getDocDesc());
        // The same type and score shown on the intro page as "T(3分)".
        mCourseType.setText(new StringBuilder(study.getDocType()).
                append("(").append(study.getDocScore()).append("分")
                .append(")"));
        mCourseCate.setText(study.getCatName());
    }

    @Override
    public void setReviews(List<LearnReview> learnReviewList) {

        // For example, a first page of 7 reviews is shorter than 10, so pull-up loading is marked
        // finished.
        if (learnReviewList == null || learnReviewList.size() < DEFAULT_PAGE_SIZE) {
            mReviewListView.onPullUpLoadFinished(true);
        }
        adapter.setData(learnReviewList);
        // Reset to 1 because this call replaces the list with its first page.
        mPageHasLoad = 1;
    }

    @Override
    public void addReviews(List<LearnReview> data) {
        // An empty or short page ends further pull-up loading of reviews.
        if (data == null || data.size() < DEFAULT_PAGE_SIZE) {
            mReviewListView.onPullUpLoadFinished(true);
        }
        adapter.addData(data);
        // Incremented even for a short or empty page, keeping the counter equal to the number of
        // pages received.
        mPageHasLoad++;
    }

    @Override
    public void setRes(List<Res> resList) {
        // An empty or short first page ends pull-up loading of resources at once.
        if (resList == null || resList.size() < DEFAULT_PAGE_SIZE) {
            mResListView.onPullUpLoadFinished(true);
        }

        resAdapter.setData(resList);
        mPageHasLoad4Res = 1;
    }

    @Override
    public void addRes(List<Res> data) {
        // Unlike addReviews, a full page also passes false here, so the list is told explicitly
        // that more may follow.
        mResListView.onPullUpLoadFinished(data == null || data.size() < DEFAULT_PAGE_SIZE);

        resAdapter.addData(data);
        // Incremented for every page received, short or full, matching addReviews.
        mPageHasLoad4Res++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The course details are requested again each time the screen returns to the foreground.
        mLearningDetailPresenter.loadLearningDetail();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release what it holds once the activity is gone.
        mLearningDetailPresenter.onDestroy();
    }
}
