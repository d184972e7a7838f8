/*
 * Shows a forum as tabs, one PostFragment per board fetched from the server for the forum type
 * passed in the bbs_type extra. The two manager types are mapped to their base type with
 * operations enabled, and that resolved type is used for the board request, search and user
 * center. A new post is started for the current tab's board, and a RESULT_OK reply refreshes that
 * tab. The board request is cancelled in onDestroy.
 */
package com.branonor.gzdj.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.PostFragmentAdapter;
import com.branonor.gzdj.app.bean.Board;
import com.branonor.gzdj.app.fragment.PostFragment;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;

@SuppressWarnings("ALL")
public class BBSActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BBSActivity";

    /**
     * Values accepted in the bbs_type extra; the _mgr ones only turn on manager mode and are
     * replaced by their base type.
     */
    public static final String BBS_TYPE_BRANCH = "Branch";
    public static final String BBS_TYPE_DEPT = "Dept";
    public static final String BBS_TYPE_MGR_DEPT = "Dept_mgr";
    public static final String BBS_TYPE_MGR_BRANCH = "Branch_mgr";

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private String mBBSType;

    private FragmentPagerAdapter mPagerAdapter;
    private Subscription mSubscription;
    /**
     * Passed to the pager adapter; it is true only for the two manager types.
     */
    private boolean canOp = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_branch_bbs;
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mBBSType = getIntent().getStringExtra("bbs_type");
    }

    @Override
    protected void setupView() {
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        // An unknown type keeps its value and gets a generic title. A null type is only logged,
        // and the board request below is still sent with it.
        if (titleTextView != null && mBBSType != null) {
            if (mBBSType.equals(BBS_TYPE_BRANCH)) {
                titleTextView.setText("支部论坛");
                canOp = false;
            } else if (mBBSType.equals(BBS_TYPE_DEPT)) {
                titleTextView.setText("机关论坛");
                canOp = false;
            } else if (mBBSType.equals(BBS_TYPE_MGR_DEPT)) {
                titleTextView.setText("机关论坛管理");
                // For example, Dept_mgr becomes Dept here, so boards, search and the user center
                // all use Dept while canOp stays true.
                mBBSType = BBS_TYPE_DEPT;
                canOp = true;
            } else if (mBBSType.equals(BBS_TYPE_MGR_BRANCH)){
                titleTextView.setText("支部论坛管理");
                mBBSType = BBS_TYPE_BRANCH;
                canOp = true;
            } else {
                titleTextView.setText("论坛管理");
                canOp = false;
            }
        } else {
            Log.e(TAG, "bbsType is null");
        }
        mSubscription = HttpMethods.getBoardList(mBBSType,
                new Subscriber<List<Board>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(List<Board> boards) {
                        // The adapter is created only when boards arrive, so until then
                        // mPagerAdapter is null; each board becomes one tab.
                        mPagerAdapter = new PostFragmentAdapter(getSupportFragmentManager(), boards, mBBSType, canOp);
                        mViewPager.setAdapter(mPagerAdapter);
                        mTabLayout.setupWithViewPager(mViewPager);
                    }
                });

        // These buttons may be missing from the layout; registerOnClickListener skips null views.
        registerOnClickListener(findViewById(R.id.bt_search));
        registerOnClickListener(findViewById(R.id.bt_account));
        registerOnClickListener(findViewById(R.id.bt_new_post));

        Toolbar mTitleBar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(mTitleBar);
    }

    private void registerOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the new-post request below; only a confirmed post refreshes the tab
        // shown now.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            PostFragment fragment = (PostFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
            fragment.refreshContent();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_search:
                Intent searchIntent = new Intent(this, SearchPostActivity.class);
                searchIntent.putExtra("bbs_type", mBBSType);
                startActivity(searchIntent);
                break;
            case R.id.bt_account:
                Intent userCenterIntent = new Intent(this, UserCenterActivity.class);
                userCenterIntent.putExtra("bbs_type", mBBSType);
                startActivity(userCenterIntent);
                break;
            case R.id.bt_new_post:
                // There is no board tab to post to until a board list with a board has arrived.
                if (mPagerAdapter == null || mPagerAdapter.getCount() == 0) {
                    break;
                }
                Intent intent = new Intent(this, NewPostActivity.class);
                PostFragment mFragment = (PostFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
                Log.d(TAG, "current item is " + mViewPager.getCurrentItem());
                // The board of the tab shown now is where the new post goes.
                intent.putExtra("boardId", mFragment.getBoardId());
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the field is set only in setupView.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

}
