/*
 * Shows a searchable document list that loads more pages when the user pulls up. The IME search
 * key, the search button and swipe-to-refresh all call the presenter's search with the current
 * text, and a pull-up at the bottom calls loadNextPage; loadContent starts the first load. setData
 * replaces the adapter's contents, addData appends a page, and setFinished passes the end-of-data
 * flag to the list. The refresh spinner serves as the progress indicator.
 */
package com.branonor.gzdj.app.ui;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.DocumentAdapter;
import com.branonor.gzdj.app.bean.Document;
import com.branonor.gzdj.app.presenter.DocumentListPresenter;
import com.branonor.gzdj.app.presenter.DocumentListPresenterImpl;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.DocumentListView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class DocumentListActivity extends BaseActivity implements DocumentListView ,View.OnClickListener {

    private static final String TAG = "DocumentListActivity";
    private DocumentListPresenter mPresenter;
    private DocumentAdapter       mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private EditText           mSearchEditText;
    private PullUpLoadListView mListView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_document_list;
    }

    @Override
    protected void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "公文列表");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleBar.setActionTextColor(Color.WHITE);
        mSearchEditText = (EditText) findViewById(R.id.et_search);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is handled; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mPresenter.search(mSearchEditText.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh re-runs the text now in the search box, so the current filter stays
                // applied.
                mPresenter.search(mSearchEditText.getText().toString());
            }
        });
        View view = findViewById(R.id.bt_search);
        // The click handler is attached only if the layout has the search button, which avoids a
        // null pointer.
        if (view != null) {
            view.setOnClickListener(this);
        }
        // The listeners above read mPresenter only when they fire, so assigning it here, before
        // loadContent, is soon enough.
        mPresenter = new DocumentListPresenterImpl(this);
        mListView = (PullUpLoadListView) findViewById(R.id.document_list);
        // The adapter starts empty; the first data arrives through setData.
        mAdapter = new DocumentAdapter(this, R.layout.item_document, new ArrayList<Document>());
        mListView.setAdapter(mAdapter);
        mListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                mPresenter.loadNextPage();
            }
        });
        mPresenter.loadContent();
    }

    @Override
    protected void setupView() {

    }

    @Override
    public void setData(List<Document> data) {
        // Clearing first makes this a full replacement, used for the first page or a new search;
        // addData below appends instead.
        mAdapter.clear();
        mAdapter.addAll(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    public void showProgress() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.bt_search){
            mPresenter.search(mSearchEditText.getText().toString());
        }
    }

    @Override
    public void addData(List<Document> data) {
        mAdapter.addAll(data);
    }

    @Override
    public void setFinished(boolean isFinished) {
        // Passes the presenter's end-of-data flag to the list once a page load has completed.
        mListView.onPullUpLoadFinished(isFinished);
    }

}
