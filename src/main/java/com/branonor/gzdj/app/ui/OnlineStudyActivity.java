/*
 * Shows a searchable, paged list of study items for the course learning type, with
 * swipe-to-refresh and pull-up loading. initView wires the title bar, search box and list, hands
 * this activity to LearningPresenterImpl as its view, and asks for the first unfiltered page.
 * setStudyListView replaces the list with a first page and addStudyListView appends later pages.
 * mStudyList, mPageHasLoad and hasNoMoreItem are shared between those callbacks and the listeners:
 * the page counter picks the page the next pull-up requests, and hideProgress passes the
 * end-of-list flag to the list view. Tapping a row opens StudyDetailActivity with that item's
 * document id.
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
import com.branonor.gzdj.app.adapter.StudyAdapter;
import com.branonor.gzdj.app.bean.Study;
import com.branonor.gzdj.app.presenter.LearningPresenter;
import com.branonor.gzdj.app.presenter.LearningPresenterImpl;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.LearningOrExamView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class OnlineStudyActivity extends BaseActivity 
	implements LearningOrExamView,SwipeRefreshLayout.OnRefreshListener {

	private PullUpLoadListView studyListView;
	private StudyAdapter adapter;
	private TitleBar titleBar;
	private SwipeRefreshLayout mRefreshLayout;
	private EditText mSearchEditText;
	private View mSearchButton;
	private LearningPresenter mLearningPresenter;
	private String mSearchKey;
	private List<Study> mStudyList;//列表内容
	private boolean hasNoMoreItem=false;
	private int mPageHasLoad=0;
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_online_study;
	}

	@Override
	protected void initView() {
		mLearningPresenter = new LearningPresenterImpl(this);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		TitleBarHelper.initTitleBar(this, titleBar,"在线学习");
		
		// The translucent status flag is applied only from KitKat up, and the immersive title bar
		// is enabled together with it.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			titleBar.setImmersive(true);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		titleBar.setActionTextColor(Color.WHITE);
		titleBar.addAction(new TitleBar.TextAction("个人中心") {
			@Override
			public void performAction(View view) {
				Intent intent = new Intent(OnlineStudyActivity.this,LearningCenterActivity.class);
				startActivity(intent);
			}
		});
		mSearchButton = findViewById(R.id.bt_search);
		mSearchEditText = (EditText) findViewById(R.id.et_search);
		// Emptying the box clicks the search button, so the list reloads from page one with an
		// empty key instead of keeping stale results.
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					mSearchButton.performClick();
				}
			}
		});

		// The keyboard's search key goes through the same button handler, and returning true
		// consumes the action.
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
				// The button handler is the only place mSearchKey is set, so refresh and pull-up
				// keep using the last submitted filter rather than text typed since.
				mSearchKey = mSearchEditText.getText().toString();
				mLearningPresenter.loadLearningList(mSearchKey, false);
			}
		});
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		if (mRefreshLayout != null) {
			mRefreshLayout.setOnRefreshListener(this);
		}
		studyListView=(PullUpLoadListView) findViewById(R.id.study_list);
		adapter=new StudyAdapter(this, R.layout.item_study,
				new ArrayList<Study>());
		studyListView.setAdapter(adapter);
		studyListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
			@Override
			public void pullUpLoading() {
				// mPageHasLoad is 1 after a fresh load, so the first pull-up asks for page 2;
				// after two more non-empty pages it is 3 and the next request is page 4.
				mLearningPresenter.loadLearnListAdditionally(mPageHasLoad+1, mSearchKey, false);
			}
		});
		studyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(OnlineStudyActivity.this,StudyDetailActivity.class);
				// position indexes mStudyList, which must stay in the same order as the adapter;
				// both are updated together in the two list callbacks.
				intent.putExtra("doc_id",mStudyList.get(position).getDocId());
				startActivity(intent);
			}
		});
		// The initial load passes a null key, while a cleared search box sends an empty string.
		mLearningPresenter.loadLearningList(null,false);
	}

	@Override
	protected void setupView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onRefresh() {
		mLearningPresenter.loadLearningList(mSearchKey, false);
	}

	/**
	 * A fresh first page resets the counter to 1 and clears the end flag, so pull-up loading works
	 * again after a refresh or a new search.
	 */
	@Override
	public void setStudyListView(List<Study> studyList) {
		mStudyList=studyList;
		adapter.setData(studyList);
		mPageHasLoad=1;
		hasNoMoreItem = false;
	}

	@Override
	public void addStudyListView(List<Study> studyList) {
		// An empty page marks the end and leaves the counter unchanged, so no page number is
		// skipped.
		if (studyList.isEmpty()) {
			hasNoMoreItem = true;
		} else {
			mStudyList.addAll(studyList);
			adapter.addData(studyList);
			mPageHasLoad=mPageHasLoad+1;
		}
	}

	@Override
	public int getLearnType() {
		return LearningOrExamView.TYPE_COURSE;  //1:网络学习
	}

	@Override
	public void showProgress() {
		mRefreshLayout.setRefreshing(true);
	}

	@Override
	public void hideProgress() {
		mRefreshLayout.setRefreshing(false);
		// hasNoMoreItem stays true until the next setStudyListView, so once the end is reached
		// every later finish reports no more items.
		studyListView.onPullUpLoadFinished(hasNoMoreItem);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLearningPresenter.onDestroy();
	}

	@Override
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
