/*
 * Shows a paged list of volunteer activities that can be narrowed by a spinner filter and a search
 * key, opens an activity's detail on tap, and offers a title-bar action to create one. Every load
 * goes to the presenter with the current filter flag flg and search key mSearchKey. The presenter
 * answers through the VolunteerSigningView callbacks: setListView replaces the list and
 * addListView appends a further page. The fields mPageHasLoad and hasNoMoreItem carry paging state
 * between those callbacks, the pull-up listener and hideProgress. The presenter is built in
 * initView before the first load request and torn down in onDestroy.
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

public class Volunteer4PublishActivity extends BaseActivity implements
		VolunteerSigningView, SwipeRefreshLayout.OnRefreshListener {

	private Spinner spinnerType;
	/**
	 * Text of the spinner row last selected; it is compared against the filter labels to pick a
	 * flag.
	 */
	private String data;
	private PullUpLoadListView volunteerListView;
	private SwipeRefreshLayout mRefreshLayout;
	private VolunteerAdapter adapter;
	private TitleBar titleBar;
	private VolunteerSigningPresenter volunteerSigningPresenter;
	/**
	 * Kept in step with the adapter's rows so an item-click position can index it; setListView
	 * swaps it for the loaded list and addListView appends each further page.
	 */
	private List<Volunteer> volunteerList = new ArrayList<Volunteer>();
	/**
	 * Set when a further-page request returns empty and cleared by each fresh load; hideProgress
	 * hands it to the list's pull-up footer.
	 */
	private boolean hasNoMoreItem = false;
	/**
	 * Count of pages shown so far; a pull-up asks for the page after it.
	 */
	private int mPageHasLoad = 0;
	private View mSearchButton;
	private EditText mSearchEditText;
	/**
	 * Key last submitted through the search button; it stays null until the first search, and
	 * refreshes and pull-ups reuse it rather than the box's live text.
	 */
	private String mSearchKey;
	/**
	 * Filter passed to the presenter: null for no filter, otherwise "1" or "2" as set by
	 * reloadData.
	 */
	private String flg;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_volunteer_publish_attend;
	}

	@Override
	protected void initView() {
		SpinnerAdapter typeAdapter = new SpinnerAdapter(Volunteer4PublishActivity.this,
				R.layout.spinner_item, R.id.text_view, new ArrayList<String>(
						Arrays.asList(getResources().getStringArray(
								R.array.option_for_volunteer_pubish))));
		spinnerType = (Spinner) findViewById(R.id.spinner_type);
		spinnerType.setAdapter(typeAdapter);
		spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				// The label is read from the row view rather than from position, so the mapping
				// follows the label texts in the array resource.
				data = ((TextView) view.findViewById(R.id.text_view)).getText()
						.toString();
				// The three labels map to flags 0, 1 and 2; a label matching none of them leaves
				// the filter and the list unchanged.
				if (data.equalsIgnoreCase("所有活动")) {
					reloadData(0);
				} else if (data.equalsIgnoreCase("我发布的")) {
					reloadData(1);
				} else if (data.equalsIgnoreCase("我报名的")) {
					reloadData(2);
				}
			}

			@Override
			public void onNothingSelected(
					android.widget.AdapterView<?> parent) {

			}
		});

		// Must exist before the search, refresh and pull-up listeners can fire and before the
		// initial load at the end of this method.
		volunteerSigningPresenter = new VolunteerSigningPresenterImpl(this);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		TitleBarHelper.initTitleBar(this, titleBar, "发布志愿活动");
		// From KitKat on, the status bar is made translucent and the title bar is set immersive so
		// it draws beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			titleBar.setImmersive(true);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		titleBar.setActionTextColor(Color.WHITE);
		titleBar.addAction(new TitleBar.TextAction("添加活动") {

			@Override
			public void performAction(View view) {
				// On return, onResume reloads the list, so a newly created activity can appear.
				Intent intent = new Intent(Volunteer4PublishActivity.this, CreateVolunteer4PublishActivity.class);
				startActivity(intent);
			}
		});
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
				// Clearing the box submits through the search button, so the list reloads
				// unsearched; mSearchKey then becomes the empty string, not null.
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
				// Only the keyboard's search action is consumed; returning false leaves other
				// editor actions to their default handling.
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
				// The key is captured here so later refreshes and pull-ups keep using it even if
				// the box is edited without submitting.
				mSearchKey = mSearchEditText.getText().toString();
				volunteerSigningPresenter.loadSigningList(flg, mSearchKey);
			}
		});
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		// Swipe-to-refresh is wired only when the layout provides the view.
		if (mRefreshLayout != null) {
			mRefreshLayout.setOnRefreshListener(this);
		}
		volunteerListView = (PullUpLoadListView) findViewById(R.id.list_view);
		adapter = new VolunteerAdapter(Volunteer4PublishActivity.this, R.layout.item_volunteer,
				new ArrayList<Volunteer>());
		volunteerListView.setAdapter(adapter);
		volunteerListView
				.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
					@Override
					public void pullUpLoading() {
						// Example: after a fresh load mPageHasLoad is 1, so this asks for page 2;
						// if page 2 comes back non-empty the counter becomes 2 and the next pull
						// asks for page 3.
						volunteerSigningPresenter.loadSigningListAdditionally(flg,
								mSearchKey,
								mPageHasLoad + 1);
                        
					}
				});
		volunteerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Volunteer4PublishActivity.this,
						VolunteerDetailActivity.class);
				// Position indexes volunteerList, which holds the same rows as the adapter, to get
				// the activity id passed to the detail screen.
				intent.putExtra("actId",volunteerList.get(position).getActId());
				startActivity(intent);
			}
		});
		// Initial load with the current filter and key, both null by default.
		volunteerSigningPresenter.loadSigningList(flg, mSearchKey);
		

	}

	/**
	 * Sets the list filter (0 means no filter) and reloads the list.
	 */
	private void reloadData(int flag) {
		// Example: reloadData(2) sets flg to "2", and onRefresh then reloads the first page with
		// that filter and the current search key.
		if (flag == 0) {
			flg = null;
		}else
		{
			flg = String.valueOf(flag);
		}
		onRefresh();
	}
	
	
	@Override
	protected void setupView(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onResume() {
		// Reloads on every resume with the current filter and key, which also picks up changes
		// made in screens started from here.
		volunteerSigningPresenter.loadSigningList(flg, mSearchKey);
		super.onResume();
	}

	@Override
	public void onRefresh() {
		volunteerSigningPresenter.loadSigningList(flg, mSearchKey);
		
	}

	@Override
	public void setListView(List<Volunteer> data) {
		// The same list object goes to the adapter; the page counter restarts at 1 and further
		// pages are allowed again, whatever was paged in before.
		volunteerList = data;
		adapter.setData(data);
        mPageHasLoad = 1;
        hasNoMoreItem = false;
	}

	@Override
	public void addListView(List<Volunteer> data) {
		// An empty page marks the end without moving the counter; a non-empty page is added to
		// both volunteerList and the adapter so click positions stay aligned.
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
		// Reports whether the end was reached so the list can stop or keep offering pull-up loads.
		volunteerListView.onPullUpLoadFinished(hasNoMoreItem);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter is told to tear down after the activity's own teardown has run.
		volunteerSigningPresenter.onDestroy();
	}

	@Override
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
