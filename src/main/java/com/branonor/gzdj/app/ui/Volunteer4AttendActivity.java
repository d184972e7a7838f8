/*
 * Lists volunteer activities with a filter spinner, a search box, swipe-to-refresh and pull-up
 * paging. The filter flg and the last submitted search key are shared by every request.
 * loadSigningList reloads from scratch, and loadSigningListAdditionally fetches the page after
 * mPageHasLoad. The presenter answers through setListView or addListView, then hideProgress tells
 * the list whether more pages remain. Tapping a row opens VolunteerDetailActivity with that row's
 * actId, read from volunteerList.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.SpinnerAdapter;
import com.branonor.gzdj.app.adapter.VolunteerAdapter;
import com.branonor.gzdj.app.bean.Volunteer;
import com.branonor.gzdj.app.presenter.VolunteerSigningPresenter;
import com.branonor.gzdj.app.presenter.VolunteerSigningPresenterImpl;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.VolunteerSigningView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Volunteer4AttendActivity extends BaseActivity implements
        VolunteerSigningView, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mRefreshLayout;
    private PullUpLoadListView volunteerListView;
    private TitleBar titleBar;
    private VolunteerSigningPresenter volunteerSigningPresenter;
    private VolunteerAdapter adapter;
    private Spinner spinnerType;
    /**
     * Text of the spinner label last selected.
     */
    private String data;
    /**
     * null for all activities, or "1" or "2" for the narrower filters. Refresh, search and paging
     * all read it, so each request uses the current filter.
     */
    private String flg;
    /**
     * Updated only when the search button is clicked. Paging and refresh use the last submitted
     * text, not what is currently typed, and it stays null until the first search.
     */
    private String mSearchKey;
    private View mSearchButton;
    private EditText mSearchEditText;

    //志愿活动数据列表
    private List<Volunteer> volunteerList = new ArrayList<>();
    //没有更多数据标记
    private boolean hasNoMoreItem = false;
    //已加载页数
    private int mPageHasLoad = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_volunteer_publish_attend;
    }

    @Override
    protected void initView() {
        SpinnerAdapter spinnerAdapterType = new SpinnerAdapter(this, R.layout.spinner_item, R.id.text_view,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.option_for_volunteer_attend))));

        spinnerType = (Spinner) findViewById(R.id.spinner_type);
        spinnerType.setAdapter(spinnerAdapterType);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The filter is chosen by comparing the shown label with fixed strings. For
                // example, "我发布的" calls reloadData(1), which sets flg to "1". A label matching
                // none of the strings leaves the filter unchanged.
                data = ((TextView) view.findViewById(R.id.text_view)).getText().toString();
                if (data.equalsIgnoreCase("所有活动")) {
                    reloadData(0);
                } else if (data.equalsIgnoreCase("我发布的")) {
                    reloadData(1);
                } else if (data.equalsIgnoreCase("我报名的")) {
                    reloadData(2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        volunteerSigningPresenter = new VolunteerSigningPresenterImpl(this);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "参与志愿活动");
        // From KitKat on, the status bar is made translucent and the title bar is set to immersive
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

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
                // Clearing the box runs a search with an empty key, which reloads the list
                // unfiltered by text.
                if (s.length() == 0) {
                    mSearchButton.performClick();
                }
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key takes the same path as the button and is consumed; any
                // other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchButton.performClick();
                    return true;
                }
                return false;
            }
        });
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is captured here, so later pull-up pages keep searching for the same
                // text.
                mSearchKey = mSearchEditText.getText().toString();
                volunteerSigningPresenter.loadSigningList(flg, mSearchKey);
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(this);
        }
        volunteerListView = (PullUpLoadListView) findViewById(R.id.list_view);
        //绑定data和布局
        adapter = new VolunteerAdapter(this,
                R.layout.item_volunteer,
                new ArrayList<Volunteer>());
        //绑定适配器
        volunteerListView.setAdapter(adapter);
        //列表上拉回调
        volunteerListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                // Asks for the page after the last one loaded. For example, right after a reload
                // mPageHasLoad is 1, so page 2 is requested.
                volunteerSigningPresenter.loadSigningListAdditionally(flg, mSearchKey, mPageHasLoad + 1);
            }
        });

        //注册监听
        volunteerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(Volunteer4AttendActivity.this, VolunteerDetailActivity.class);
                // 把点击的列表项的actId传给详情页
                intent.putExtra("actId", volunteerList.get(position).getActId());
                startActivity(intent);
            }
        });
        // The first load runs with no filter (flg null) and no search key.
        volunteerSigningPresenter.loadSigningList(flg, mSearchKey);
    }

    /**
     * Flag 0 becomes null and any other value its decimal string. onRefresh then reloads with the
     * new filter.
     */
    private void reloadData(int flag) {
        if (flag == 0) {
            flg = null;
        } else {
            flg = String.valueOf(flag);
        }
        onRefresh();
    }

    @Override
    protected void setupView() {
        // 默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onRefresh() {
        volunteerSigningPresenter.loadSigningList(flg, mSearchKey);
    }

    @Override
    public void setListView(List<Volunteer> dataList) {
        // A full reload counts as page 1 and clears the end-of-list mark.
        volunteerList = dataList;
        adapter.setData(dataList);
        // A full reload counts as one loaded page, and the list may go on.
        mPageHasLoad = 1;
        hasNoMoreItem = false;
    }

    @Override
    public void addListView(List<Volunteer> dataList) {
        // An empty page marks the end and leaves the page count unchanged. A non-empty page is
        // appended to both volunteerList and the adapter and advances the count, for example from
        // 1 to 2.
        if (dataList.isEmpty()) {
            hasNoMoreItem = true;
        } else {
            volunteerList.addAll(dataList);
            adapter.addData(dataList);
            mPageHasLoad++;
        }

    }

    @Override
    public void showProgress() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        // Passes hasNoMoreItem to the list, which uses it to decide whether further pull-ups are
        // allowed.
        mRefreshLayout.setRefreshing(false);
        //刷新以后重新设置hasNoMoreItem标记
        volunteerListView.onPullUpLoadFinished(hasNoMoreItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the activity's own teardown.
        volunteerSigningPresenter.onDestroy();
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
