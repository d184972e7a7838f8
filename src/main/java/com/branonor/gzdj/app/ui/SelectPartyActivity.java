/*
 * Lists volunteers from VolunteerSigningPresenter, with search, pull-to-refresh and pull-up
 * paging. The first load runs at the end of initView with no key. The search button, which the IME
 * search action and clearing the box also fire, stores the typed text in mSearchKey and reloads
 * page one, and refresh repeats that with the stored key. setListView resets paging to one loaded
 * page, while addListView appends non-empty pages and counts them or sets hasNoMoreItem on an
 * empty page, a flag hideProgress hands to the list view to end pull-up loading. Tapping a row
 * opens VolunteerDetailActivity with that row's actId.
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
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.VolunteerAdapter;
import com.branonor.gzdj.app.bean.Volunteer;
import com.branonor.gzdj.app.presenter.VolunteerSigningPresenter;
import com.branonor.gzdj.app.presenter.VolunteerSigningPresenterImpl;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.VolunteerSigningView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SelectPartyActivity extends BaseActivity implements VolunteerSigningView,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created first in initView, because the listeners and the first load below all use it.
     */
    private VolunteerSigningPresenter volunteerSigningPresenter;

    /**
     * Mirrors the adapter's rows so item clicks can map a position to a Volunteer; setListView
     * swaps in the presenter's list and addListView appends to it.
     */
    private List<Volunteer> volunteerList = new ArrayList<>();

    private VolunteerAdapter adapter;

    private PullUpLoadListView volunteerListView;

    private TitleBar titleBar;

    private SwipeRefreshLayout mRefreshLayout;
    /* 搜索按键布局 */
    private View mSearchButton;
    /* 标题栏搜索内容 */
    private EditText mSearchEditText;
    /**
     * Last search text, null until the search button is first used; refresh and paging reuse it so
     * later pages match the current search.
     */
    private String mSearchKey;

    /**
     * Set by an empty additional page, cleared by a fresh first page, and read in hideProgress.
     */
    private boolean hasNoMoreItem =false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_party;
    }

    /**
     * Pages loaded so far: 0 before any result, 1 after setListView, and one more for each
     * non-empty additional page.
     */
    private int mPageHasLoad = 0;



    @Override
    protected void initView() {
        volunteerSigningPresenter=new VolunteerSigningPresenterImpl(this);
        titleBar=(TitleBar)findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "党员列表");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("确定"){
            @Override
            public void performAction(View view) {
                // The confirm action starts the next activity on top; this screen stays open and
                // returns no result.
                Intent intent=new Intent(SelectPartyActivity.this,CreateVolunteer4PublishActivity.class);
                startActivity(intent);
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
                // Emptying the box runs the search with the empty text, which reloads the list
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
                // Only the search action is consumed; other editor actions keep their default
                // handling.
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
                // The key is stored before loading so that refresh and pull-up paging use the same
                // search.
                mSearchKey =  mSearchEditText.getText().toString();
                volunteerSigningPresenter.loadSigningList(null,mSearchKey);
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(this);
        }
        volunteerListView=(PullUpLoadListView)findViewById(R.id.list_view);
        // The adapter starts empty; rows arrive through setListView and addListView.
        adapter=new VolunteerAdapter(this,R.layout.item_volunteer,new ArrayList<Volunteer>());
        volunteerListView.setAdapter(adapter);
        volunteerListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                // Example: after the first page mPageHasLoad is 1, so page 2 is requested, with
                // the kept search key.
                volunteerSigningPresenter.loadSigningListAdditionally(null,mSearchKey,mPageHasLoad+1);
            }
        });
        volunteerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(SelectPartyActivity.this,VolunteerDetailActivity.class);
                // Position i indexes volunteerList, which setListView and addListView keep in step
                // with the adapter.
                intent.putExtra("actId",volunteerList.get(i).getActId());
                startActivity(intent);
            }
        });
        // Initial load with no search key, run as soon as the views are wired.
        volunteerSigningPresenter.loadSigningList(null,null);
    }

    @Override
    protected void setupView() {
        // Keeps the soft keyboard hidden on entry even though the search box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onRefresh() {
        volunteerSigningPresenter.loadSigningList(null,mSearchKey);
    }

    @Override
    public void setListView(List<Volunteer> data) {
        volunteerList=data;
        adapter.setData(data);
        // A fresh list counts as page 1 and re-enables paging, so after a new search the next
        // pull-up asks for page 2.
        mPageHasLoad = 1;
        hasNoMoreItem = false;
    }

    @Override
    public void addListView(List<Volunteer> data) {
        // Example: with pages 1 and 2 loaded (mPageHasLoad 2), an empty page 3 leaves the count at
        // 2 and sets hasNoMoreItem, which hideProgress then reports.
        if(data.isEmpty()){
            hasNoMoreItem = true;
        }else {
            volunteerList.addAll(data);
            adapter.addData(data);
            mPageHasLoad ++;
        }

    }

    @Override
    public void showProgress() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        // Ends both the refresh spinner and any pull-up load, telling the list whether more pages
        // exist from hasNoMoreItem as left by the latest setListView or addListView.
        mRefreshLayout.setRefreshing(false);
        volunteerListView.onPullUpLoadFinished(hasNoMoreItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the base teardown.
        volunteerSigningPresenter.onDestroy();
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }



}
