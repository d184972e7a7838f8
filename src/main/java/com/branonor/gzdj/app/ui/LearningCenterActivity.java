/*
 * Shows a learner's score summary above a two-page ViewPager. Page 0 lists courses and page 1
 * lists review notes; each is a pull-up-to-load list whose items open StudyDetailActivity by doc
 * id. As a LearningCenterView, the activity asks LearningCenterPresenterImpl for personal info and
 * the first page of both lists. The presenter answers through setCenterInfo and the set/add list
 * callbacks. One counter per list tracks how many pages are loaded, so a pull-up asks for the next
 * page. Tab clicks switch pages, and a quarter-screen-wide indicator under the tabs slides as the
 * pages scroll.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.ReviewAdapter;
import com.branonor.gzdj.app.adapter.StudyAdapter;
import com.branonor.gzdj.app.adapter.ViewPagerAdapter;
import com.branonor.gzdj.app.bean.LearnCenterInfo;
import com.branonor.gzdj.app.bean.LearnReview;
import com.branonor.gzdj.app.bean.Res;
import com.branonor.gzdj.app.bean.Study;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.presenter.LearningCenterPresenter;
import com.branonor.gzdj.app.presenter.LearningCenterPresenterImpl;
import com.branonor.gzdj.app.presenter.LearningDetailPresenterImpl;
import com.branonor.gzdj.app.presenter.LearningPresenterImpl;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.LearningCenterView;
import com.branonor.gzdj.app.widget.CircleProgressBar;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class LearningCenterActivity extends BaseActivity implements LearningCenterView {

    private LearningCenterPresenter mPresenter;
    private ViewPager mViewPager;
    private TextView mCourseIntroTab;
    private TextView mStudyReviewTab;
    private ImageView mTabLine;
    /**
     * Page index last reported by onPageSelected; onPageScrolled uses it to tell which page a
     * scroll started from.
     */
    private int mCurrentIndex;
    /**
     * Zero until initTabLineWidth runs at the end of setupView, so indicator math before then
     * gives a zero margin.
     */
    private int mScreenWidth;
    private CircleProgressBar mRequiredProgress;
    private CircleProgressBar mElectiveProgress;
    private ProgressBar mLearnScoreProgress;
    private TextView mScoreTextView;
    private PullUpLoadListView mCourseListView;
    private PullUpLoadListView mReviewListView;
    private SimpleDraweeView mAvatar;
    private TextView mName;
    private StudyAdapter mCourseAdapter;
    private ReviewAdapter mReviewAdapter;
    /**
     * Number of course pages loaded so far; a pull-up asks for this count plus 1. It stays 0 if
     * the first load is empty, so the next pull-up asks for page 1 again.
     */
    private int mCoursePageHasLoad = 0;
    private int mReviewPageHasLoad = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learning_center;
    }

    @Override
    protected void initView() {

        mPresenter = new LearningCenterPresenterImpl(this);
        mTabLine = (ImageView) findViewById(R.id.tab_line);
        mViewPager = (ViewPager) findViewById(R.id.viewPages);
        mPresenter = new LearningCenterPresenterImpl(this);
        mName = (TextView) findViewById(R.id.tv_name);
        mAvatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        mRequiredProgress = (CircleProgressBar) findViewById(R.id.progress_required);
        mElectiveProgress = (CircleProgressBar) findViewById(R.id.progress_elective);
        mLearnScoreProgress = (ProgressBar) findViewById(R.id.progress_learn_score);
        mScoreTextView = (TextView) findViewById(R.id.tv_score);

        mCourseIntroTab = (TextView) findViewById(R.id.course_intro);
        mStudyReviewTab = (TextView) findViewById(R.id.study_attainment);

        LayoutInflater inflater = getLayoutInflater();
        ArrayList<View> pageViews = new ArrayList<View>();
        // Pages are inflated without a parent and handed to the adapter in order, so index 0 is
        // courses and 1 is reviews, matching the tab handlers and onPageSelected.
        View myCourse = inflater.inflate(R.layout.my_course, null);
        View myAttainment = inflater.inflate(R.layout.my_attainment, null);
        pageViews.add(myCourse);
        pageViews.add(myAttainment);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pageViews);

        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.setCurrentItem(0);

        // Both pages use the same list_view id, so each list is looked up inside its own page view
        // rather than through the activity.
        mCourseListView = (PullUpLoadListView) myCourse.findViewById(R.id.list_view);
        mCourseAdapter = new StudyAdapter(this, R.layout.item_study, new ArrayList<Study>());

        mReviewListView = (PullUpLoadListView) myAttainment.findViewById(R.id.list_view);
        mReviewAdapter = new ReviewAdapter(this, R.layout.item_review, new ArrayList<LearnReview>());
    }

    @Override
    protected void setupView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "学习中心");

        assert titleBar != null;
        // On KitKat and later the status bar is made translucent and the title bar is told to draw
        // under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleBar.setActionTextColor(Color.WHITE);
        mRequiredProgress.setWord("必修");
        mElectiveProgress.setWord("选修");

        mCourseIntroTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0, true);
            }
        });
        mStudyReviewTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1, true);
            }
        });

        mCourseListView.setAdapter(mCourseAdapter);
        mCourseListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                mPresenter.loadLearnListAdditionally(mCoursePageHasLoad + 1, null, true);
            }
        });
        mCourseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LearningCenterActivity.this, StudyDetailActivity.class);
                intent.putExtra("doc_id", mCourseAdapter.getItem(position).getDocId());
                startActivity(intent);
            }
        });

        mReviewListView.setAdapter(mReviewAdapter);
        mReviewListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                mPresenter.loadReviewListAdditionally(mReviewPageHasLoad + 1, true);
            }
        });
        mReviewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LearningCenterActivity.this, StudyDetailActivity.class);
                // Both lists open the same detail screen; only the adapter that supplies the doc
                // id differs.
                intent.putExtra("doc_id", mReviewAdapter.getItem(position).getDocId());
                startActivity(intent);
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
                if (mCurrentIndex == 0 && position == 0) {
                    // With a 1080 px screen the quarter is 270; scrolling forward from page 0 at
                    // offset 0.5 gives 0.5 × 270 + 0 = 135.
                    lp.leftMargin = (int) (positionOffset * (mScreenWidth * 1.0 / 4)
                            + mCurrentIndex * (mScreenWidth / 4));
                } else if (mCurrentIndex == 1 && position == 0) {
                    // Scrolling back from page 1 reports position 0 with the offset falling from 1
                    // to 0. At 0.5 this gives −0.5 × 270 + 1 × 270 = 135, the same spot as going
                    // forward, so the line moves smoothly both ways. Other position and index
                    // pairs leave the margin as it was.
                    lp.leftMargin = (int) (-(1 - positionOffset) * (mScreenWidth * 1.0 / 4)
                            + mCurrentIndex * (mScreenWidth / 4));
                }
                mTabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Both tabs are reset to the default colour first, so after each selection only
                // one tab is highlighted.
                resetTextView();
                switch (position) {
                    case 0:
                        mCourseIntroTab.setTextColor(Color.parseColor("#EB3922"));
                        break;
                    case 1:
                        mStudyReviewTab.setTextColor(Color.parseColor("#EB3922"));
                        break;
                }
                // Updated after recolouring; from now on scroll offsets are measured from the
                // newly selected page.
                mCurrentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The three loads start together; their results come back through setCenterInfo,
        // setCourseListView and setReviews.
        mPresenter.loadPersonalInfo();
        mPresenter.loadLearningList(null, true);
        mPresenter.loadLearnReviewList(true);

        // Runs last, so any scroll callback before this point works with a zero screen width.
        initTabLineWidth();
    }

    private void initTabLineWidth() {

        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        mScreenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
        // One quarter of the screen width; the scroll math uses the same quarter, so the line's
        // width equals its travel.
        lp.width = mScreenWidth / 4;
        mTabLine.setLayoutParams(lp);
    }

    /**
     * 重置字体颜色
     */
    private void resetTextView() {
        mCourseIntroTab.setTextColor(Color.parseColor("#333333"));
        mStudyReviewTab.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Loading is not indicated on this screen; this and hideProgress do nothing.
     */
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
    public void setReviews(List<LearnReview> learnReviewList) {
        // A null or empty first page leaves the adapter and the counter unchanged; a non-empty one
        // sets the count to 1, so the next pull-up asks for page 2.
        if (learnReviewList != null && !learnReviewList.isEmpty()) {
            mReviewAdapter.setData(learnReviewList);
            mReviewPageHasLoad = 1;
        }
    }

    @Override
    public void addReviews(List<LearnReview> data) {
        // A non-empty page is appended and advances the page count; one shorter than 10 is the last.
        if (data != null && !data.isEmpty()) {
            mReviewPageHasLoad++;
            mReviewAdapter.addData(data);
        }
        // Reviews are measured against LearningDetailPresenterImpl's page size and courses against
        // LearningPresenterImpl's. The list receives true, meaning no more pages, for null data or
        // a short page.
        mReviewListView.onPullUpLoadFinished(data == null || data.size() < LearningDetailPresenterImpl.DEFAULT_PAGE_SIZE);
    }

    @Override
    public void setRes(List<Res> learnResList) {

    }

    @Override
    public void addRes(List<Res> data) {

    }

    @Override
    public void setCourseListView(List<Study> studyList) {
        if (studyList != null && !studyList.isEmpty()) {
            mCourseAdapter.setData(studyList);
            // Same reset as in setReviews: only a non-empty first page replaces the list and sets
            // the counter to 1.
            mCoursePageHasLoad = 1;
        }
    }

    @Override
    public void addCourseListView(List<Study> studyList) {
        // Same rule as addReviews.
        if (studyList != null && !studyList.isEmpty()) {
            // Example: after two pages the count is 2; one more non-empty page makes it 3, and the
            // next pull-up asks for page 4.
            mCoursePageHasLoad++;
            mCourseAdapter.addData(studyList);
        }
        mCourseListView.onPullUpLoadFinished(studyList == null || studyList.size() < LearningPresenterImpl.DEFAULT_PAGE_SIZE);
    }

    @Override
    public void setCenterInfo(LearnCenterInfo info) {
        // Only the scores come from info; the avatar and name are read from MyApp.
        mScoreTextView.setText(info.getGainScore() + "分");
        mAvatar.setImageURI(MyApp.getAvatar());
        mName.setText(MyApp.getUserName());
        // Each bar takes a whole number, so gained over total is scaled to a percentage and any
        // fraction is dropped by the int cast.
        mRequiredProgress.setProgress((int) (info.getBxGain() / info.getBxTotal() * 100));
        mElectiveProgress.setProgress((int) (info.getXxGain() / info.getXxTotal() * 100));
        mLearnScoreProgress.setProgress((int) (info.getGainScore() / info.getTotalScore() * 100));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release the work it holds for this view once the activity is
        // destroyed.
        mPresenter.onDestroy();
    }
}
