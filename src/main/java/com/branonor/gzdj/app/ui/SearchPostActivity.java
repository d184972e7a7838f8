/*
 * Searches forum posts of the type given by the "bbs_type" intent extra and shows the results in a
 * vertical RecyclerView through PostAdapter. A fixed row of tip labels fills the search box when
 * tapped. The IME search action and the search button both lead to BBSPresenter.loadContent with
 * the typed text, skipped when it is blank. The presenter answers through the BBSView callbacks:
 * setPostData replaces results, addPostData appends, and setLoadMoreViewVisibility sets the
 * loading flag that gates paging. Scrolling down to the last item calls loadMore once, and paging
 * is re-armed only when the presenter reports that more data is available.
 */
package com.branonor.gzdj.app.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.OnItemClickListener;
import com.branonor.gzdj.app.adapter.PostAdapter;
import com.branonor.gzdj.app.bean.Post;
import com.branonor.gzdj.app.presenter.BBSPresenter;
import com.branonor.gzdj.app.presenter.BBSPresenterImpl;
import com.branonor.gzdj.app.view.BBSView;
import com.branonor.gzdj.app.widget.TipsLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：搜索贴子
 */
public class SearchPostActivity extends BaseActivity implements BBSView {
    /**
     * Read once in initView, passed to the adapter and returned from getBBSType.
     */
    private String mBBSType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_post;
    }

    private RecyclerView mSearchResultRecyclerView;
    private TipsLayout mTipsLayout;

    /**
     * Scroll metrics refreshed on each downward scroll and used only inside onScrolled.
     */
    private int visibleItemCount, totalItemCount,
            pastVisibleItems;
    private PostAdapter mAdapter;
    /**
     * True while another page may be requested; cleared when loadMore is sent and set again only
     * by setLoadMoreViewVisibility.
     */
    private boolean loading = true;
    private LinearLayoutManager mLayoutManager;
    private EditText mSearchEditText;
    private View mSearchButton;
    private BBSPresenter mPresenter;

    @Override
    protected void initView() {
        mSearchResultRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mTipsLayout = (TipsLayout) findViewById(R.id.layout_tips);
        mSearchEditText = (EditText) findViewById(R.id.et_search);
        mBBSType = getIntent().getStringExtra("bbs_type");
        mSearchButton = findViewById(R.id.bt_search);
        mPresenter = new BBSPresenterImpl(this, false);

    }

    @Override
    protected void setupView() {
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mSearchResultRecyclerView.setLayoutManager(mLayoutManager);
        // Any item click the adapter reports asks the presenter for the next page rather than
        // opening a post.
        mAdapter = new PostAdapter(this, this, PostAdapter.TYPE_IN_SEARCH,
                mBBSType, false,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        mPresenter.loadMore();
                    }
                });
        mSearchResultRecyclerView.setAdapter(mAdapter);
        List<String> tips = new ArrayList<String>();
        addTestData(tips);
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(toolbar);
        // addTestData fills the list before TipsLayout receives it.
        mTipsLayout.addTips(tips);
        mTipsLayout.setOnTipsClickListener(new TipsLayout.OnTipsClickListener() {
            @Override
            public void onTipsClick(View view, String content) {
                // Tapping a tip only fills the box; the search itself runs on the button or the
                // IME action.
                mSearchEditText.setText(content);
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; returning false for other actions leaves the
                // editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
                    // Routing through performClick makes the IME action and the button share the
                    // same blank check.
                    mSearchButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text of only spaces is not searched, but when text remains, the untrimmed string
                // is what gets sent.
                if (mSearchEditText.getText().toString().trim().length() != 0) {
                    mPresenter.loadContent(mSearchEditText.getText().toString());
                }
            }
        });
        mSearchResultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can trigger paging.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: 5 rows visible, the first visible at position 15, 20 items in
                        // total; 5 + 15 >= 20 means the last item is on screen, so the next page
                        // is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // The flag is cleared before loadMore so that further scroll events do
                            // not send duplicate requests while this one runs.
                            loading = false;
                            mPresenter.loadMore();
                        }
                    }
                }

            }


        });
    }

    /**
     * Appends thirteen fixed labels in display order.
     */
    private void addTestData(List<String> tips) {
        tips.add("两学一做");
        tips.add("党的建设");
        tips.add("党员群众");
        tips.add("理论");
        tips.add("专题");
        tips.add("各地省情");
        tips.add("时政");
        tips.add("其他");
        tips.add("其他");
        tips.add("其他1");
        tips.add("其他2");
        tips.add("其他3");
        tips.add("其他4");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts as back, and returning true consumes the event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void addPostData(List<Post> data) {
        mAdapter.addData(data);
    }

    @Override
    public String getBoardId() {
        // The search screen supplies no board id.
        return null;
    }

    @Override
    public String getBBSType() {
        return mBBSType;
    }

    /**
     * No progress indicator is shown for a search; paging state is shown through the adapter
     * instead.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showLoadingProgress() {
        // Turns on the adapter's loading state while a further page is being fetched.
        mAdapter.setLoading(true);
    }

    @Override
    public void hideLoadingProgress() {
        mAdapter.setLoading(false);
    }

    @Override
    public void setLoadMoreViewVisibility(boolean visibility) {
        // true re-arms scroll paging and marks the adapter unfinished; false stops further
        // requests and marks it finished.
        loading = visibility;
        mAdapter.setFinished(!visibility);
    }

    @Override
    public void setPostData(List<Post> data) {
        mAdapter.setData(data);
    }

    @Override
    public void setPostHot(String threadId, int position) {
    }

    @Override
    public void setPostGood(String threadId, int position) {
    }

    @Override
    public void delPost(String threadId, int position) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the base class has run its own teardown.
        mPresenter.onDestroy();
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

}
