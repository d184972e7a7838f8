/*
 * Shows a paged, searchable list of volunteer activities without any filter, and opens an
 * activity's detail screen on tap. Search, swipe refresh and pull-up all reach the presenter with
 * a null filter and the submitted key mSearchKey. Results come back through VolunteerSigningView:
 * setListView replaces the list and addListView appends a further page. The fields mPageHasLoad
 * and hasNoMoreItem carry paging state from those callbacks to the pull-up listener and
 * hideProgress. The presenter is created in initView before any request and torn down in
 * onDestroy.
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

public class Volunteer4SigningActivity extends BaseActivity implements
		VolunteerSigningView, SwipeRefreshLayout.OnRefreshListener {

	private Spinner spinnerType;
	private PullUpLoadListView volunteerListView;
	private TitleBar titleBar;
	private SwipeRefreshLayout mRefreshLayout;
	private VolunteerAdapter adapter;
	private VolunteerSigningPresenter volunteerSigningPresenter;
	/**
	 * Mirrors the adapter's rows so an item-click position can index it; setListView replaces it
	 * and addListView appends to it.
	 */
	private List<Volunteer> volunteerList = new ArrayList<Volunteer>();
	/**
	 * True once a further-page request came back empty; each fresh load clears it.
	 */
	private boolean hasNoMoreItem = false;
	/**
	 * Number of pages currently shown; pull-up requests the one after it.
	 */
	private int mPageHasLoad = 0;
	private View mSearchButton;
	private EditText mSearchEditText;
	/**
	 * Last submitted search text; null until the first search, then reused by refresh and pull-up.
	 */
	private String mSearchKey;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_volunteer_signing;
	}

	@Override
	protected void initView() {
		SpinnerAdapter typeAdapter = new SpinnerAdapter(Volunteer4SigningActivity.this,
				R.layout.spinner_item, R.id.text_view, new ArrayList<String>(
						Arrays.asList(getResources().getStringArray(
								R.array.option_for_volunteer_attend))));
		spinnerType = (Spinner) findViewById(R.id.spinner_type);
		spinnerType.setAdapter(typeAdapter);
		spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Selection is not acted on, so the spinner never changes what is loaded.
			@Override
			public void onItemSelected(
					android.widget.AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(
					android.widget.AdapterView<?> parent) {

			}
		});

		// Created before any listener below can issue a request and before the initial load.
		volunteerSigningPresenter = new VolunteerSigningPresenterImpl(this);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		TitleBarHelper.initTitleBar(this, titleBar, "发布志愿活动");
		// From KitKat on, the title bar is set immersive and the status bar translucent so the bar
		// draws beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			titleBar.setImmersive(true);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		mSearchButton = findViewById(R.id.bt_search);
		mSearchEditText = (EditText) findViewById(R.id.et_search);
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box submits through the search button, reloading with an empty key
				// instead of null.
				if (s.length() == 0) {
					mSearchButton.performClick();
				}
			}
		});
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed; other actions return false and
				// keep their default handling.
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
				// Captured here so refreshes and pull-ups keep using the submitted key, not
				// unsubmitted edits.
				mSearchKey = mSearchEditText.getText().toString();
				volunteerSigningPresenter.loadSigningList(null, mSearchKey);
			}
		});
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		// Swipe-to-refresh is wired only when the layout supplies the view.
		if (mRefreshLayout != null) {
			mRefreshLayout.setOnRefreshListener(this);
		}
		volunteerListView = (PullUpLoadListView) findViewById(R.id.list_view);
		adapter = new VolunteerAdapter(Volunteer4SigningActivity.this, R.layout.item_volunteer,
				new ArrayList<Volunteer>());
		volunteerListView.setAdapter(adapter);
		volunteerListView
				.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
					@Override
					public void pullUpLoading() {
						// The next page is one past the count of pages loaded so far, requested
						// with no filter and the current search key.
						volunteerSigningPresenter.loadSigningListAdditionally(null,
								mSearchKey,
								mPageHasLoad + 1);
                        
					}
				});
		volunteerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Volunteer4SigningActivity.this,
						VolunteerDetailActivity.class);
				// Position indexes volunteerList, which tracks the adapter's rows, to get the id
				// for the detail screen.
				intent.putExtra("actId",volunteerList.get(position).getActId());
				startActivity(intent);
			}
		});
		// The first load passes null for both filter and key, giving the unfiltered, unsearched
		// list.
		volunteerSigningPresenter.loadSigningList(null, null);
		

	}
	
	@Override
	protected void setupView(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onRefresh() {
		// Swipe refresh reloads the first page with the last submitted key; this class defines no
		// reload on resume.
		volunteerSigningPresenter.loadSigningList(null, mSearchKey);
	}

	@Override
	public void setListView(List<Volunteer> data) {
		volunteerList = data;
		adapter.setData(data);
        // A fresh load always counts as page 1, whatever was paged in before, and may go on.
        mPageHasLoad = 1;
        hasNoMoreItem = false;
	}

	@Override
	public void addListView(List<Volunteer> data) {
		// An empty page ends paging without moving the counter; a non-empty page goes to both
		// volunteerList and the adapter so positions stay aligned, and the counter moves to it.
		if (data.isEmpty()) {
			hasNoMoreItem = true;
		} else {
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
		mRefreshLayout.setRefreshing(false);
		// Passes the end-of-data flag so the list knows whether to keep offering pull-up loads.
		volunteerListView.onPullUpLoadFinished(hasNoMoreItem);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter is torn down only after the activity's own teardown has run.
		volunteerSigningPresenter.onDestroy();
	}

	@Override
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
