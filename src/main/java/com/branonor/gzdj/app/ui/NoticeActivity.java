package com.branonor.gzdj.app.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.NoticeDayAdapter;
import com.branonor.gzdj.app.bean.NoticeDay;
import com.branonor.gzdj.app.presenter.NoticePresenter;
import com.branonor.gzdj.app.presenter.NoticePresenterImpl;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.NoticeView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notices grouped by day, with pull-to-refresh, paging at the end of the list and search
 * by key. Tapping a notice opens its page; NoticeDayAdapter does that.
 */
public class NoticeActivity extends BaseActivity implements NoticeView, SwipeRefreshLayout.OnRefreshListener {

    private TitleBar mTitleBar;
    private EditText mSearchEt;
    private SwipeRefreshLayout mRefreshLayout;
    private PullUpLoadListView mListView;
    private NoticeDayAdapter mAdapter;
    private NoticePresenter mPresenter;
    /**
     * Set when a next page comes back empty; hideProgress hands it to the list once and clears it.
     */
    private boolean hasNoMoreItem = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    protected void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mSearchEt = (EditText) findViewById(R.id.et_search);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mListView = (PullUpLoadListView) findViewById(R.id.list_view);

        mPresenter = new NoticePresenterImpl(this);
        // The adapter keeps this list as its own, so clear and addAll below change what it shows.
        mAdapter = new NoticeDayAdapter(this, R.layout.item_notice_day, new ArrayList<NoticeDay>());
    }

    @Override
    protected void setupView() {
        TitleBarHelper.initTitleBar(this, mTitleBar, "通知公告");
        mListView.setAdapter(mAdapter);
        mListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                mPresenter.loadNextPage();
            }
        });
        mRefreshLayout.setOnRefreshListener(this);

        findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadFirstPage();
                    return true;
                }
                return false;
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box drops the search and shows the whole list again.
                if (s.length() == 0) {
                    mPresenter.loadContent();
                }
            }
        });

        mPresenter.loadContent();
    }

    /**
     * Reloads from the first page: filtered by the search box when it holds a key, else the whole
     * list.
     */
    private void loadFirstPage() {
        String key = mSearchEt.getText().toString().trim();
        if (key.isEmpty()) {
            mPresenter.loadContent();
        } else {
            mPresenter.search(key);
        }
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    public void setNoticeList(List<NoticeDay> list) {
        // A null list means nothing was found, so the list is emptied.
        mAdapter.clear();
        if (list != null) {
            mAdapter.addAll(list);
        }
    }

    @Override
    public void addNotice(List<NoticeDay> list) {
        if (list == null || list.isEmpty()) {
            hasNoMoreItem = true;
        } else {
            mAdapter.addAll(list);
        }
    }

    @Override
    public void showProgress() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        mRefreshLayout.setRefreshing(false);
        mListView.onPullUpLoadFinished(hasNoMoreItem);
        hasNoMoreItem = false;
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }
}
