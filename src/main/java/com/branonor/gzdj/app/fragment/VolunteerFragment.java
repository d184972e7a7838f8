/*
 * Shows a paged, searchable list of volunteer activities with pull-to-refresh and pull-up loading.
 * Every trigger ends in getList, which asks for the next page under the current search key: the
 * first inflation, a swipe refresh, a pull-up, the search button, the keyboard search action, or
 * clearing the search box. Callers that want a fresh list set mPageHasLoad to 0 first. The
 * response handler then replaces or appends according to that counter, and onCompleted advances
 * it. Requests live in one CompositeSubscription, which is created in onCreate and unsubscribed in
 * onDestroy.
 */
package com.branonor.gzdj.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.VolunteerAdapter;
import com.branonor.gzdj.app.bean.Volunteer;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.ui.VolunteerDetailActivity;
import com.branonor.gzdj.app.widget.PullUpLoadListView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 志愿活动列表
 */

public class VolunteerFragment extends AbsTitleFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built once and reused, so the list, adapter and paging state survive the view being detached
     * and attached again.
     */
    private View mRootView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PullUpLoadListView volunteerListView;
    private VolunteerAdapter adapter;
    private List<Volunteer> volunteerList = new ArrayList<>();
    private ImageView mSearchBt;
    private EditText mSearchEt;
    /**
     * Null until a search is made, and reset to null when the box is emptied; otherwise it holds
     * the trimmed box text.
     */
    private String mSearchingKey = null;
    /**
     * Pages received so far. It rises only in onCompleted, so a failed request leaves it unchanged
     * and the next pull-up asks for the same page again.
     */
    private int mPageHasLoad = 0;

    /**
     * Created here, before onCreateView reaches initView's first getList, so the first request has
     * a composite to join.
     */
    private CompositeSubscription mCompositeSubscription;
    /** The latest getList request; a newer one cancels it. */
    private Subscription mLoading;

    @Override
    public String getTitle() {
        return "志愿活动";
    }

    public static VolunteerFragment newInstance() {
        return new VolunteerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the views and starts a load; later calls return
        // the cached view with its contents unchanged.
        if (mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_volunteer,container,false);
            initView(mRootView);
            setupView();
        }
        return mRootView;
    }

    private void setupView() {

        // Starts empty; the first response fills it through setData.
        adapter = new VolunteerAdapter(getContext(),R.layout.item_volunteer,new ArrayList<Volunteer>());
        volunteerListView.setAdapter(adapter);

        volunteerListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                getList();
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
                // Typing alone never searches. Only an emptied box reloads, with no key and from
                // page one.
                if (s.length() == 0) {
                    mPageHasLoad = 0;
                    mSearchingKey = null;
                    getList();
                }
            }
        });
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchingKey = mSearchEt.getText().toString().trim();
                    mPageHasLoad = 0;
                    getList();
                    handled = true;
                }
                return handled;
            }
        });

        volunteerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(getContext(),VolunteerDetailActivity.class);
                // The position indexes volunteerList, which onNext keeps in step with the adapter's
                // contents.
                intent.putExtra("actId",volunteerList.get(position).getActId());
                startActivity(intent);
            }
        });
    }


    private void initView(View view) {
        volunteerListView = (PullUpLoadListView) view.findViewById(R.id.list_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSearchEt = (EditText) view.findViewById(R.id.et_search);
        mSearchBt = (ImageView) view.findViewById(R.id.bt_search);
        // The button may be missing from the layout; the keyboard search action still works
        // without it.
        if (mSearchBt != null) {
            mSearchBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchingKey = mSearchEt.getText().toString().trim();
                    mPageHasLoad = 0;
                    getList();
                }
            });
        }

        // First load: page 1 with no search key.
        getList();
    }


    /**
     * Fetches one page of 20. For example, with two pages loaded it requests page 3 and appends
     * the result. A request still in flight is cancelled first (a refresh, a pull-up or a new
     * search), so only the latest one lands and counts.
     */
    private void getList() {

        // Shown for every request, pull-ups included; it is cleared in onCompleted or onError.
        mSwipeRefreshLayout.setRefreshing(true);
        // In RxJava 1, removing from a CompositeSubscription also unsubscribes, so the old
        // request's callbacks stop and cannot append a second time or bump the counter.
        if (mLoading != null) {
            mCompositeSubscription.remove(mLoading);
        }
        // Page numbers are 1-based. After a reset the counter is 0, so page 1 is requested and the
        // result replaces the list.
        mLoading = HttpMethods.getVolActivityList(mSearchingKey,
                mPageHasLoad + 1,
                20,
                new Subscriber<List<Volunteer>>() {
                    @Override
                    public void onCompleted() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Incremented after onNext has already tested the old value, so a reset
                        // load compares against 0 and replaces; the counter then becomes 1.
                        mPageHasLoad++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // On failure the list and the page counter stay as they were.
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(List<Volunteer> volunteers) {
                        // A reset counter (new search, cleared box, refresh, first load) replaces
                        // the data.
                        // Otherwise the page is appended to both the adapter and volunteerList.
                        if (mPageHasLoad == 0) {
                            adapter.setData(volunteers);
                            volunteerList = volunteers;
                        } else {
                            adapter.addAll(volunteers);
                            volunteerList.addAll(volunteers);
                        }
                        // Ends the pull-up load. A short page means there is nothing further; a
                        // full one (after a new search too) clears that mark.
                        volunteerListView.onPullUpLoadFinished(volunteers.size() < 20);
                    }
                });
        // Joining the composite lets onDestroy cancel a request that is still pending.
        mCompositeSubscription.add(mLoading);
    }

    private void showMsg(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view that still has a parent cannot be added to a new container, so the cached root is
        // detached here for onCreateView to return it again.
        if (mRootView != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whatever request is still running. In RxJava 1, anything added to the composite
        // after this is unsubscribed at once.
        mCompositeSubscription.unsubscribe();
    }


    @Override
    public void onRefresh() {
        // Reloads from page one, which then replaces the list.
        mPageHasLoad = 0;
        getList();
    }

}
