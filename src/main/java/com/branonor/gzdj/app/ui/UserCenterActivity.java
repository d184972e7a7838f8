/*
 * Shows the logged-in user's own forum posts and replies on two tabs. The header takes its
 * organisation, name and avatar from MyApp. Each tab is a RecyclerView built in code; its scroll
 * listener asks its presenter for the next page once the last item is visible, and a loading flag
 * keeps it to one request at a time. BBSPresenterImpl reports back through the BBSView methods,
 * which fill PostAdapter and reset mPostLoading. ReplyListPresenterImpl reports back through the
 * ReplyListView methods, which fill ReplyAdapter and set mReplyLoading. Both presenters are
 * released in onDestroy.
 */
package com.branonor.gzdj.app.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.OnItemClickListener;
import com.branonor.gzdj.app.adapter.PostAdapter;
import com.branonor.gzdj.app.adapter.ReplyAdapter;
import com.branonor.gzdj.app.adapter.ViewPagerAdapter;
import com.branonor.gzdj.app.bean.Post;
import com.branonor.gzdj.app.bean.PostReply;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.presenter.BBSPresenter;
import com.branonor.gzdj.app.presenter.BBSPresenterImpl;
import com.branonor.gzdj.app.presenter.ReplyListPresenter;
import com.branonor.gzdj.app.presenter.ReplyListPresenterImpl;
import com.branonor.gzdj.app.view.BBSView;
import com.branonor.gzdj.app.view.ReplyListView;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends BaseActivity implements BBSView, ReplyListView {
    private SimpleDraweeView mAvatar;
    private TextView mNameTextView;
    private TextView mOrgTextView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    // 帖子相关
    private LinearLayoutManager mPostLayoutManager;
    /**
     * visibleItemCount, totalItemCount and pastVisibleItems are scratch values shared by both
     * scroll listeners. Each scroll event recomputes all three before using them, so nothing
     * carries over between the lists.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private RecyclerView mPostRecyclerView;
    private int pastVisibleItems;
    /**
     * The post scroll listener only requests a page while this is true and clears it first.
     * showLoadingProgress sets it false and hideLoadingProgress sets it true again.
     */
    private boolean mPostLoading = true;
    private PostAdapter mPostAdapter;
    private BBSPresenter mPostPresenter;

    // 回复相关
    private LinearLayoutManager mReplyLayoutManager;
    private ReplyListPresenter mReplyListPresenter;
    private RecyclerView mReplyRecyclerView;
    /**
     * Cleared just before the next reply page is requested. setFinish then sets it to !finish, so
     * once the presenter reports the end, scrolling requests no more pages.
     */
    private boolean mReplyLoading = true;
    private ReplyAdapter mReplyAdapter;
    /**
     * Taken from the "bbs_type" extra. It is passed to both adapters and returned by getBBSType
     * for the post presenter.
     */
    private String mBBSType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_center;
    }

    @Override
    protected void initView() {
        String orgName = MyApp.getOrgName();
        String userName = MyApp.getUserName();
        String orgType = MyApp.getOrgType();
        // Logs the organisation name, user name and organisation type under the tag "DD".
        Log.i("DD", "1," + orgName + ",2," + userName + ",3," + orgType);


        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mOrgTextView = (TextView) findViewById(R.id.tv_org);
        mNameTextView = (TextView) findViewById(R.id.tv_name);
        mAvatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);

        // The presenters take this activity as their view. The post presenter also receives a true
        // flag whose meaning is defined in BBSPresenterImpl.
        mPostPresenter = new BBSPresenterImpl(this, true);
        mReplyListPresenter = new ReplyListPresenterImpl(this);
        // setupView reads mBBSType when it builds the adapters, so it relies on initView having
        // run first.
        mBBSType = getIntent().getStringExtra("bbs_type");
    }

    @Override
    protected void setupView() {
        List<View> pager = new ArrayList<>();

        mPostRecyclerView = new RecyclerView(this);
        mPostLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mPostRecyclerView.setLayoutManager(mPostLayoutManager);
        // When the adapter reports a click through this listener, the next page of posts is
        // loaded; the clicked position is not used.
        mPostAdapter = new PostAdapter(this, this, PostAdapter.TYPE_IN_USER_CENTER, mBBSType, false, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                mPostPresenter.loadMore();
            }
        });
        mPostRecyclerView.setAdapter(mPostAdapter);
        // The order of pager.add decides tab order: posts first, replies second. The titles array
        // below must follow the same order.
        pager.add(mPostRecyclerView);

        mReplyRecyclerView = new RecyclerView(this);

        mReplyLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mReplyRecyclerView.setLayoutManager(mReplyLayoutManager);
        mReplyAdapter = new ReplyAdapter(this, ReplyAdapter.TYPE_IN_USER_CENTER, mBBSType, false);
        mReplyRecyclerView.setAdapter(mReplyAdapter);
        pager.add(mReplyRecyclerView);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pager);
        viewPagerAdapter.setTitles(new String[]{"我的帖子", "我的回复"});
        mViewPager.setAdapter(viewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mOrgTextView.setText(MyApp.getOrgName());
        mNameTextView.setText(MyApp.getUserName());
        mAvatar.setImageURI(MyApp.getAvatar());

        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(toolbar);

        mReplyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count. For example, with 5 children shown, the first
                // visible at position 15 and 20 items in total, 5 + 15 >= 20, so the next page is
                // requested. The flag is cleared first so later scroll events do not request the
                // same page again before the response.
                if (dy > 0) {
                    visibleItemCount = mReplyLayoutManager.getChildCount();
                    totalItemCount = mReplyLayoutManager.getItemCount();
                    pastVisibleItems = mReplyLayoutManager.findFirstVisibleItemPosition();
                    if (mReplyLoading) {
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            mReplyLoading = false;
                            mReplyListPresenter.loadReplyNextPage();
                        }
                    }
                }
            }
        });

        mPostRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = mPostLayoutManager.getChildCount();
                    totalItemCount = mPostLayoutManager.getItemCount();
                    pastVisibleItems = mPostLayoutManager.findFirstVisibleItemPosition();
                    if (mPostLoading) {
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            mPostLoading = false;
                            // Same end-of-list test as for replies. Here showLoadingProgress and
                            // hideLoadingProgress also drive the flag, as noted on the field.
                            mPostPresenter.loadMore();
                        }
                    }
                }
            }
        });

        // Starts the first load of both tabs: loadContent(null) for posts and the first page of
        // replies.
        mPostPresenter.loadContent(null);
        mReplyListPresenter.loadReplyNextPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /********************************************
     * 以下是对帖子的显示的回调
     *******************************************/
    @Override
    public void addPostData(List<Post> dataList) {
        mPostAdapter.addData(dataList);
    }

    @Override
    public String getPostId() {
        return null;
    }

    @Override
    public String getBoardId() {
        return null;
    }

    @Override
    public String getBBSType() {
        return mBBSType;
    }

    @Override
    public void showLoadingProgress() {
        mPostLoading = false;
        // Puts the post adapter into its loading state while the request runs.
        mPostAdapter.setLoading(true);
    }

    @Override
    public void hideLoadingProgress() {
        mPostLoading = true;
        mPostAdapter.setLoading(false);
    }

    @Override
    public void setLoadMoreViewVisibility(boolean visibility) {
        // The flag is inverted: visibility true means more pages may follow, so the adapter is
        // marked unfinished.
        mPostAdapter.setFinished(!visibility);
    }

    @Override
    public void setPostData(List<Post> postList) {
        mPostAdapter.setData(postList);
    }

    @Override
    public void setPostHot(String postId, int position) {

    }

    @Override
    public void setPostGood(String postId, int position) {

    }

    @Override
    public void delPost(String postId, int position) {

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

    /******************************************
     * 以下是回复对回复显示的回调
     *****************************************/
    @Override
    public void addReplyList(List<PostReply> replyList) {
        mReplyAdapter.addData(replyList);
    }

    /**
     * finish true stops reply paging from scrolling and hides the loading row. finish false turns
     * both back on.
     */
    @Override
    public void setFinish(boolean finish) {
        mReplyLoading = !finish;
        mReplyAdapter.setLoadingViewVisibility(!finish);
    }

    @Override
    public void setReplyList(List<PostReply> replyList) {
        mReplyAdapter.setData(replyList);
    }

    @Override
    protected void onDestroy() {
        // Releases both presenters after the activity's own teardown.
        super.onDestroy();
        mPostPresenter.onDestroy();
        mReplyListPresenter.onDestroy();
    }
}
