/*
 * Lists party activities from a presenter, with search, swipe-to-refresh, pull-up paging and a
 * button that adds a new activity. The presenter keeps the paging state, since loadNextPage takes
 * no page number. The activity tracks only whether the last page came back empty. setListView
 * replaces the rows and addActivities appends to them. partyActivitiesList mirrors the adapter so
 * that row clicks can find the activity id. Returning from the add screen with result code 1
 * reloads the list.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.PartyActivitiesAdapter;
import com.branonor.gzdj.app.bean.PartyActivities;
import com.branonor.gzdj.app.presenter.PartyActivitiesPresenter;
import com.branonor.gzdj.app.presenter.PartyActivitiesPresenterImpl;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.PartyActivitiesView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class PartyActivitiesActivity extends BaseActivity implements PartyActivitiesView, SwipeRefreshLayout.OnRefreshListener {

    private ImageButton add_activities;
    private PullUpLoadListView partyActivities;
    /**
     * The list starts empty and is given to the adapter. setListView later swaps in the
     * presenter's list.
     */
    private List<PartyActivities> partyActivitiesList = new ArrayList<>();
    private PartyActivitiesAdapter adapter;
    private TitleBar titleBar;
    private SwipeRefreshLayout refreshLayout;
    private EditText mSearchEt;
    private PartyActivitiesPresenter mActivitiesPresenter;
    /**
     * Set when a page comes back empty; hideProgress reports it to the list view and then clears
     * it.
     */
    private boolean hasNoMoreItem = false;//是否已经取完列表中所有的项目

    @Override
    protected int getLayoutId() {
        return R.layout.activity_party_activities;
    }

    @Override
    protected void initView() {

        mActivitiesPresenter = new PartyActivitiesPresenterImpl(this);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "支部活动");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleBar.setActionTextColor(Color.WHITE);
        mSearchEt = (EditText) findViewById(R.id.et_search);
        partyActivities = (PullUpLoadListView) findViewById(R.id.party_activities_list);

        adapter = new PartyActivitiesAdapter(this, R.layout.item_party_activities, partyActivitiesList);
        partyActivities.setAdapter(adapter);
        partyActivities.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                // The presenter decides which page comes next.
                mActivitiesPresenter.loadNextPage();
            }
        });
        partyActivities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(PartyActivitiesActivity.this, PartyActivitiesDetailActivity.class);
                // Row index i reads from partyActivitiesList, which must stay in the adapter's
                // order; setListView and addActivities keep the two in step.
                intent.putExtra("actId", partyActivitiesList.get(i).getActId());
                startActivity(intent);
            }
        });

        add_activities = (ImageButton) findViewById(R.id.add_activities);
        add_activities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PartyActivitiesActivity.this, AddPartyActivitiesActivity.class);
                // Request code 1 is sent, but onActivityResult checks only the result code.
                startActivityForResult(intent, 1);
            }
        });
        View bt_search = findViewById(R.id.bt_search);
        // The search button and refresh layout are wired only when present in the layout.
        if (bt_search != null) {
            bt_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Search, the keyboard action and refresh all send trimmed text, so "  party
                    // " is sent as "party" and blank input is sent as "".
                    mActivitiesPresenter.loadContent(mSearchEt.getText().toString().trim());
                }
            });
        }
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mActivitiesPresenter.loadContent(mSearchEt.getText().toString().trim());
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
                // Clearing the box reloads with a null key, the same as the initial load.
                if (s.length() == 0) {
                    mActivitiesPresenter.loadContent(null);
                }
            }
        });
        mActivitiesPresenter.loadContent(null);
    }

    @Override
    protected void setupView() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1, not the platform's RESULT_OK (-1), triggers a reload. Cancelling the
        // add screen leaves the list as it is.
        if (resultCode == 1) {
            mActivitiesPresenter.loadContent(null);
        }
    }

    @Override
    public void setListView(List<PartyActivities> partyActivitiesList) {
        // The field takes the presenter's list itself, so later addAll calls append to that list.
        this.partyActivitiesList = partyActivitiesList;
        adapter.setData(partyActivitiesList);
    }

    @Override
    public void addActivities(List<PartyActivities> partyActivitiesList) {
        // An empty page means the end was reached, and nothing is appended.
        if (partyActivitiesList.isEmpty()) {
            hasNoMoreItem = true;
        } else {
            this.partyActivitiesList.addAll(partyActivitiesList);
            adapter.addData(partyActivitiesList);
        }
    }

    @Override
    public void showProgress() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        refreshLayout.setRefreshing(false);
        // The end flag is reported once and then reset, so the next pull-up asks the presenter
        // again. In OnlineStudyActivity, by contrast, the flag stays set until a fresh load.
        partyActivities.onPullUpLoadFinished(hasNoMoreItem);
        if (hasNoMoreItem) {
            hasNoMoreItem = false;
        }
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivitiesPresenter.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Refresh uses whatever text is in the box now, not a stored key.
        mActivitiesPresenter.loadContent(mSearchEt.getText().toString().trim());
    }
}
