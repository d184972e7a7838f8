/*
 * Shows the user's bills as a paged list with pull-to-refresh and scroll-triggered loading of more
 * pages, and lets each bill be paid again or cancelled through a pay presenter. loadContent
 * fetches page 1 and replaces the adapter data, while loadMore appends the next page. Both share
 * the page counter mPageHasLoad and the loading flag, which together decide which page is fetched
 * next and whether scrolling may fetch at all. initView must run before setupView, because
 * setupView uses the list view and adapter that initView creates.
 */
package com.branonor.gzdj.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.BillAdapter;
import com.branonor.gzdj.app.bean.Bill;
import com.branonor.gzdj.app.constant.Constants;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.presenter.PayPresenter;
import com.branonor.gzdj.app.presenter.PayPresenterImpl;
import com.branonor.gzdj.app.view.PayAndCancelView;

import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Receives repay and cancel taps from the adapter rows, and progress, message and payment
 * callbacks from the presenter.
 */
public class BillActivity extends BaseActivity implements BillAdapter.OnRePayListener,
        PayAndCancelView {

    /**
     * Number of bills asked for per request; a response with fewer bills than this is treated as
     * the last page.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    private BillAdapter mBillAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private PayPresenter mPayPresenter;
    private LinearLayoutManager mLayoutManager;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    private ProgressDialog mProgressDialog;
    /**
     * Collects every list request so that onDestroy can unsubscribe them all at once.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bill;
    }

    @Override
    protected void setupView() {
        setSupportActionBar((Toolbar) findViewById(R.id.title_bar));
        // mRecyclerView and mBillAdapter are assigned in initView, so calling this first would
        // throw a NullPointerException.
        mRecyclerView.setAdapter(mBillAdapter);
        mLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Load the next page once the end of the list scrolls into view
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, since scrolling up can never reach a new end
                // of the list.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Example: 4 visible rows starting at position 6 in a list of 10 gives 4 +
                        // 6 = 10 >= 10, so the next page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Cleared before the request starts, so further scroll events cannot
                            // start a second request for the same page.
                            loading = false;
                            loadMore();
                        }
                    }
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContent();
            }
        });
        loadContent();
    }

    /**
     * True while another page may be fetched; it is set again when a full page arrives or a next
     * page fails.
     */
    private boolean loading = true;
    /**
     * Pages loaded so far; the next request asks for this plus one, so page numbers start at 1.
     */
    private int mPageHasLoad = 0;

    private void loadMore() {
        mSubscriptions.add(HttpMethods.getBillList(DEFAULT_PAGE_SIZE, mPageHasLoad + 1)
                .subscribe(new Action1<List<Bill>>() {
                    @Override
                    public void call(List<Bill> bills) {
                        // A short page means nothing is left, so the footer is hidden and loading
                        // stays false to stop further fetches.
                        if (bills.size() < DEFAULT_PAGE_SIZE) {
                            mBillAdapter.setLoadingViewVisibility(false);
                        } else {
                            loading = true;
                        }
                        mBillAdapter.addData(bills);
                        // Advanced only on success, so a failed page is requested again with the
                        // same number.
                        mPageHasLoad++;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ExceptionHandler.handle(throwable);
                        // The page was not loaded, so a later scroll may ask for it again.
                        loading = true;
                    }
                }));
    }

    private void loadContent() {
        // Reset so this request asks for page 1; the success handler then moves the counter to 1
        // for loadMore.
        mPageHasLoad = 0;
        mRecyclerView.scrollToPosition(0);
        mRefreshLayout.setRefreshing(true);
        mSubscriptions.add(HttpMethods.getBillList(DEFAULT_PAGE_SIZE, mPageHasLoad + 1)
                .subscribe(new Action1<List<Bill>>() {
                    @Override
                    public void call(List<Bill> bills) {
                        // A full first page shows the footer and lets scrolling fetch more again.
                        if (bills.size() < DEFAULT_PAGE_SIZE) {
                            mBillAdapter.setLoadingViewVisibility(false);
                        } else {
                            loading = true;
                            mBillAdapter.setLoadingViewVisibility(true);
                        }
                        // Replaces the list instead of appending, so a refresh drops every page
                        // loaded before it.
                        mBillAdapter.setData(bills);
                        mPageHasLoad++;
                        mRefreshLayout.setRefreshing(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ExceptionHandler.handle(throwable);
                        mRefreshLayout.setRefreshing(false);
                    }
                }));
    }

    @Override
    protected void initView() {
        mPayPresenter = new PayPresenterImpl(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mBillAdapter = new BillAdapter(this, this);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void payAgain(Bill bill) {
        // Retries payment on the bill's existing order id; the presenter reports progress and
        // results back through this view.
        mPayPresenter.takeOrder(null, bill.getOrderId());
    }

    @Override
    public void cancelPay(Bill bill) {
        mPayPresenter.cancelPay(bill.getOrderId());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onPayStart(String orderId) {
        // Kept in a static field so the order id is still readable after this activity is gone.
        Constants.orderId = orderId;
    }

    @Override
    public void showProgress() {
        // Created on first use and reused afterwards; it cannot be cancelled, so the user waits
        // until hideProgress runs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("请稍候...");
        }
        mProgressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Calling this before showProgress has created the dialog does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending list requests from calling back into an activity that has been destroyed.
        mSubscriptions.unsubscribe();
    }

    @Override
    public void onPaymentCancel() {
        // Reloads from page 1 so the cancelled bill is shown with its new state.
        loadContent();
    }
}
