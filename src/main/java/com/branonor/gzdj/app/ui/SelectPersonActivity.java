/*
 * Lets the user pick users from a paged, searchable list and returns the picks to the calling
 * screen. Users already chosen arrive in the "SELECT_USER" intent extra and are given to
 * SelectPersonAdapter. The title-bar action puts the adapter's selection back under the same key
 * and finishes with result code 10. Search, refresh and pull-up paging go through
 * SelectUserPresenter with the stored search key, while setListView and addListView keep the page
 * count and end-of-list flag that hideProgress hands to the list view.
 */
package com.branonor.gzdj.app.ui;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.SelectPersonAdapter;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.presenter.SelectUserPresenter;
import com.branonor.gzdj.app.presenter.SelectUserPresenterImpl;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.PersonView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SelectPersonActivity extends BaseActivity implements PersonView,SwipeRefreshLayout.OnRefreshListener {

    private PullUpLoadListView userListView;
    private SelectPersonAdapter adapter;
    private TitleBar titleBar;
    private SelectUserPresenter mPresenter;
    /**
     * Null until the first setListView; the adapter is built with it, then it holds the
     * presenter's list, and addListView appends into it.
     */
    private List<User> mUserList;
    /* 刷新布局 */
    private SwipeRefreshLayout mRefreshLayout;
    /* 搜索按键布局 */
    private View mSearchButton;
    /* 标题栏搜索内容 */
    private EditText mSearchEditText;
    /**
     * Last search text, null until the search button is used; shared by refresh and pull-up
     * paging.
     */
    private String mSearchKey;
    private boolean hasNoMoreItem =false;
    /**
     * 0 before any result, 1 after setListView, and one more for each non-empty additional page.
     */
    private int mPageHasLoad = 0;
    /**
     * Users preselected by the caller; null when the intent carries no "SELECT_USER" extra.
     */
    List<User> initSelected;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_selector;
    }

    @Override
    protected void initView() {
        mPresenter=new SelectUserPresenterImpl(this);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "党员列表");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("确定") {
            @Override
            public void performAction(View view) {
                // The incoming intent is reused as the result data, so its other extras go back
                // too, with "SELECT_USER" replaced by the current selection; the caller sees
                // result code 10.
                setResult(10,getIntent().putParcelableArrayListExtra("SELECT_USER",adapter.getSelectedUser()));
                finish();
            }
        });
        mSearchButton = findViewById(R.id.bt_search);
        mSearchEditText = (EditText) findViewById(R.id.et_search);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box reruns the search with the empty text, reloading the list
                // without a filter term.
                if (s.length() == 0) {
                    mSearchButton.performClick();
                }
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is kept so that refresh and later pages follow this search.
                mSearchKey = mSearchEditText.getText().toString();
                mPresenter.loadList(mSearchKey,false);
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(this);
        }
        initSelected=getIntent().getParcelableArrayListExtra("SELECT_USER");
        userListView=(PullUpLoadListView) findViewById(R.id.lv_partys_persons);
        adapter=new SelectPersonAdapter(this,mUserList,initSelected);
        userListView.setAdapter(adapter);
        // Sets single-choice mode on the list view; which users count as selected is what
        // adapter.getSelectedUser reports.
        userListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        userListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                // Example: after the first page, page 2 is requested, with the kept search key.
                mPresenter.loadListAdditionally(mPageHasLoad + 1,mSearchKey,false);
            }
        });
        // First load with no search key, made as soon as the views are wired.
        mPresenter.loadList(null,false);
    }

    @Override
    protected void setupView() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts as back; no selection is placed in a result on this path.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Joins each element's toString with the separator: [a, b] with ',' gives "a,b". The list
     * itself must not be null, since toArray is called on it.
     */
    public String listToString(List list, char separator) {
        return StringUtils.join(list.toArray(), separator);
    }

    @Override
    public void onRefresh() {
        // Refresh reloads page 1 with the stored search key.
        mPresenter.loadList(mSearchKey,false);
    }

    @Override
    public void showProgress() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        // Stops the refresh spinner and ends the pull-up load, passing whether the last additional
        // page came back empty.
        mRefreshLayout.setRefreshing(false);
        userListView.onPullUpLoadFinished(hasNoMoreItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }


    @Override
    public void setListView(List<User> list) {
        // A new list replaces the old one and counts as page 1, so the next pull-up asks for page
        // 2 and paging is re-enabled.
        mUserList=list;
        adapter.setData(list);
        mPageHasLoad = 1;
        hasNoMoreItem = false;
    }

    @Override
    public void addListView(List<User> list) {
        // Example: with 2 pages loaded, an empty page 3 appends nothing, leaves the count at 2 and
        // marks the end of the list for hideProgress.
        if(list.isEmpty()){
            hasNoMoreItem = true;
        }else {
            mUserList.addAll(list);
            adapter.addData(list);
            mPageHasLoad ++;
        }
    }

}
