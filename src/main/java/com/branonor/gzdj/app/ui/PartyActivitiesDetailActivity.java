/*
 * Shows one party activity's details above a paged list of its records, and lets the user write a
 * new record or open the sign-in screen. The activity id comes from the "actId" extra and is
 * handed to a presenter that this screen serves as view. initView wires pull-up paging to
 * loadNextPageRecord and swipe refresh to loadTop, then starts the first loadTop. The presenter
 * answers through setTop, setListView, addListView and the progress methods. The text of a new
 * record is kept in liveContent, and addRecord reads it back through getLiveContent.
 */
package com.branonor.gzdj.app.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.RecordAdapter;
import com.branonor.gzdj.app.bean.PartyActivities;
import com.branonor.gzdj.app.bean.Record;
import com.branonor.gzdj.app.presenter.PartyActivitiesPresenter;
import com.branonor.gzdj.app.presenter.PartyActivitiesPresenterImpl;
import com.branonor.gzdj.app.util.DateTimeUtils;
import com.branonor.gzdj.app.view.PartyActivityDetailView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;

import java.util.ArrayList;
import java.util.List;

public class PartyActivitiesDetailActivity extends BaseActivity implements PartyActivityDetailView,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read from the "actId" extra, but forwarded to the sign-in screen under the key "actid" with
     * a lowercase d, which is the key that screen reads.
     */
    private String actId;

    private TextView mTitle,mType,mLoc,mPeople,mTime;
    private Button add_record; //写心得的按钮

    private PartyActivitiesPresenter mPartyactPresenter;

    /**
     * Holds the very list passed to setListView, and addListView appends to it, so setListView has
     * to run before the first addListView.
     */
    private List<Record> recordList;

    private RecordAdapter adapter;

    private SimpleDraweeView mImage;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private PullUpLoadListView recordListView;

    /**
     * Set by addListView when a page comes back empty, and cleared again in hideProgress once the
     * list view has been told.
     */
    private boolean hasNoMoreItem = false;

    /**
     * Written only by the commit button, just before addRecord is called.
     */
    private String liveContent;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_party_activities_detail;
    }

    @Override
    protected void initView() {
        actId = getIntent().getStringExtra("actId");

        // The presenter gets the id here, so it has to be read before the first loadTop below.
        mPartyactPresenter = new PartyActivitiesPresenterImpl(this,actId);
        setSupportActionBar((Toolbar) findViewById(R.id.title_bar));
        recordListView =  (PullUpLoadListView)findViewById(R.id.record_list);
        // The adapter starts empty; rows arrive later through setListView and addListView.
        adapter = new RecordAdapter(this,R.layout.item_record,new ArrayList<Record>());
        recordListView.setAdapter(adapter);
        recordListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                mPartyactPresenter.loadNextPageRecord();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        recordListView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        final ScrollView addRecordScrollView = (ScrollView) findViewById(R.id.add_record_scrollView);
        LinearLayout addRecordLayout = (LinearLayout) findViewById(R.id.add_record_layout);
        final ImageView close = (ImageView) addRecordLayout.findViewById(R.id.close);
        final EditText content = (EditText) addRecordLayout.findViewById(R.id.content);
        final Button commit = (Button) addRecordLayout.findViewById(R.id.commit);
        add_record = (Button)findViewById(R.id.add_record);

        add_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRecordScrollView.setVisibility(View.VISIBLE);

                // Each time the panel opens, the text left over from the last entry is cleared.
                content.setText("");
                //关闭添加记录窗口监听事件
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addRecordScrollView.setVisibility(View.INVISIBLE);
                    }
                });
                //提交消息监听事件
                commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only empty text is rejected; text made only of spaces passes through and
                        // is submitted.
                        if (TextUtils.isEmpty(content.getText())) {
                            showMsg("请输入内容！");
                        } else {
                            // getLiveContent returns this field, so it must be set before
                            // addRecord is called.
                            liveContent = content.getText().toString();
                            mPartyactPresenter.addRecord();
                            addRecordScrollView.setVisibility(View.INVISIBLE);
                            //隐藏虚拟键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The commit button's window token is used to hide the keyboard after
                            // the panel is hidden.
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                });
            }
        });
        mImage = (SimpleDraweeView) findViewById(R.id.image);
        mTitle = (TextView) findViewById(R.id.title);
        mType = (TextView) findViewById(R.id.type);
        mLoc = (TextView) findViewById(R.id.location);
        mPeople = (TextView) findViewById(R.id.people);
        mTime = (TextView) findViewById(R.id.time);
        // This is the first load; pull-to-refresh later calls the same method.
        mPartyactPresenter.loadTop();
    }

    @Override
    protected void setupView() {

    }

    @Override
    public void setTop(PartyActivities partyActivities) {
        mImage.setImageURI(partyActivities.getActImg());
        mTitle.setText(partyActivities.getTitle());
        mType.setText(partyActivities.getType());
        mLoc.setText(partyActivities.getActAddr());
        mPeople.setText(partyActivities.getPeople());
        // The raw time is reformatted by DateTimeUtils before it is shown.
        mTime.setText(DateTimeUtils.adjustAcceptableDateTime(partyActivities.getTime()));

    }

    @Override
    public void setListView(List<Record> recordList) {
        this.recordList = recordList;
        adapter.setData(recordList);
    }

    @Override
    public void addListView(List<Record> recordList) {
        // An empty page marks the end of the list, and nothing is added. For example, if page 3
        // has no rows, hasNoMoreItem becomes true until the next hideProgress.
        if (recordList.isEmpty()) {
            hasNoMoreItem = true;
        }else{
            this.recordList.addAll(recordList);
            adapter.addData(recordList);
        }
    }

    @Override
    public String getLiveContent() {
        return liveContent;
    }

    @Override
    public void showProgress() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        mSwipeRefreshLayout.setRefreshing(false);
        // The end flag is reported once and then reset. For example, an empty page sets it, this
        // call passes true to the list view, and the next load starts again from false.
        recordListView.onPullUpLoadFinished(hasNoMoreItem);
        if (hasNoMoreItem)hasNoMoreItem=false;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told after super.onDestroy, so it can release whatever it holds for
        // this view.
        mPartyactPresenter.onDestroy();
    }


    @Override
    public void showMsg(String msg) {
        Toast.makeText(PartyActivitiesDetailActivity.this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefresh() {
        mPartyactPresenter.loadTop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            flag = true;
        }else if (item.getItemId() == R.id.action_sign) {
            // The sign item opens the sign-in screen for this activity, and the return value still
            // comes from the superclass.
            Intent intent = new Intent(this,PartyActivityRegisterActivity.class);
            intent.putExtra("actid",actId);
            startActivity(intent);
            flag = super.onOptionsItemSelected(item);
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_party_activity, menu);
        return true;
    }

}
