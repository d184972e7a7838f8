/*
 * Shows two payment lists, unpaid (type 1) and paid (any other type), which the FeePresenter fills
 * by calling back into setPayListView for a full load and addPayListView for appended data.
 * initView creates the presenter first, then wires the title bar, the month pickers, the search
 * button and the outer scroll view, and ends with a first loadAll. The presenter reads the query
 * range through getStartMonth and getEndMonth, which return null until the search button has been
 * pressed once. The unpaid items are kept in notPayList, and the pay button hands that list to
 * PayActivity.
 */
package com.branonor.gzdj.app.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.PaymentAdapter;
import com.branonor.gzdj.app.bean.Payment;
import com.branonor.gzdj.app.presenter.FeePresenter;
import com.branonor.gzdj.app.presenter.FeePresenterImpl;
import com.branonor.gzdj.app.util.ListViewUtils;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.FeeListView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.RevScrollView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 在线缴费主页
 */
public class PaymentCheckActivity extends BaseActivity implements FeeListView {
    /**
     * Produces the year digits directly followed by a two-digit month with no separator, so month
     * 3 is appended as "03" and month 11 as "11".
     */
    public static final String DATE_FORMAT = "%d%02d";

    private View                 mTips;
    private RevScrollView        mScrollView;
    private PullUpLoadListView   mHasPayListView;        // 已缴费

    private PullUpLoadListView   not_pay;                //未缴费
    /**
     * Holds the same list instance that the presenter passed to setPayListView, later extended by
     * addPayListView; stays null until the first type-1 callback arrives.
     */
    private ArrayList<Payment>   notPayList;             //未缴费列表数据
    private Button               mGoPay;                 //缴费按钮
    private TextView             mMonth;                 //未缴费月份数量
    /**
     * Both calendars start at the current time, so each picker first opens on today; only their
     * year and month end up in the text fields.
     */
    private Calendar             mStartCalendar = Calendar.getInstance();
    private Calendar             mEndCalendar   = Calendar.getInstance();
    private FeePresenter         mFeePresenter;

    private TextView mStartEditText;
    private TextView mEndEditText;

    /**
     * Snapshot of the text fields taken when search is pressed; null before the first search, so
     * the initial loadAll runs with a null range.
     */
    private String mStartMonth;
    private String mEndMonth;

    private TextView mSearch;

    private PaymentAdapter notAdapter;
    private PaymentAdapter mHasPayAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_check;
    }

    @Override
    protected void initView() {
        // Created before anything else because the listeners below and the final loadAll all call
        // into it.
        mFeePresenter = new FeePresenterImpl(this);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "在线缴费");
        // On KitKat and later the status bar is made translucent and the title bar is drawn under
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("支付单查询") {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(PaymentCheckActivity.this, BillActivity.class);
                startActivity(intent);
            }
        });
        mTips = findViewById(R.id.layout_tips);
        not_pay = (PullUpLoadListView) findViewById(R.id.not_pay);
        // Starts empty; the presenter callbacks replace or extend its data.
        notAdapter = new PaymentAdapter(this, R.layout.item_payment, new ArrayList<Payment>());
        not_pay.setAdapter(notAdapter);
        mMonth = (TextView) findViewById(R.id.month);
        mGoPay = (Button) findViewById(R.id.go_pay);
        mGoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentCheckActivity.this, PayActivity.class);
                // An ArrayList goes through the Serializable overload of putExtra; this extra is
                // null if no unpaid list has arrived yet.
                intent.putExtra("notPayList", notPayList);
                startActivity(intent);
            }
        });

        mScrollView = (RevScrollView) findViewById(R.id.scrollView);
        // Reaching the bottom of this outer scroll view reloads both lists (feeList is not
        // paged). No pull-up listener is set on either list here.
        mScrollView.setOnScrollToBottomListener(new RevScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                mFeePresenter.loadNextPage();
            }
        });
        mHasPayListView = (PullUpLoadListView) findViewById(R.id.yes_pay);
        mHasPayAdapter = new PaymentAdapter(this, R.layout.item_payment_yet, new ArrayList<Payment>());
        mHasPayListView.setAdapter(mHasPayAdapter);

        mSearch = (TextView) findViewById(R.id.search_Pay);
        mStartEditText = (TextView) findViewById(R.id.start_month);
        mEndEditText = (TextView) findViewById(R.id.end_month);
        mStartEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the calendar's stored date, and the chosen date is written
                // back before the field text is rebuilt from it.
                DatePickerDialog dialog = new DatePickerDialog(PaymentCheckActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                mStartCalendar.set(year, monthOfYear, dayOfMonth);
                                setStartDate();
                            }
                        }, mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH),
                        mStartCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        mEndEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(PaymentCheckActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                mEndCalendar.set(year, monthOfYear, dayOfMonth);
                                setEndDate();
                            }
                        }, mEndCalendar.get(Calendar.YEAR), mEndCalendar.get(Calendar.MONTH),
                        mEndCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Search is refused only when both fields are empty; with one field filled, the
                // other is sent as an empty string rather than null.
                if (TextUtils.isEmpty(mStartEditText.getText()) && TextUtils.isEmpty(mEndEditText.getText())) {
                    showMsg("请输入查询的起始年月或结束年月！");
                } else {
                    mStartMonth = mStartEditText.getText().toString();
                    mEndMonth = mEndEditText.getText().toString();
                    // Refetches both lists; the presenter picks up the new range through
                    // getStartMonth and getEndMonth.
                    mFeePresenter.loadAll();
                }


            }
        });

        // First load at startup, before any range has been entered.
        mFeePresenter.loadAll();
    }

    @Override
    protected void setupView() {

    }

    /**
     * 设置结束时间
     */
    private void setEndDate() {
        // Calendar.MONTH is zero-based, so 1 is added; a January pick (index 0) is written as
        // month 01.
        mEndEditText.setText(String.format(Locale.getDefault(), DATE_FORMAT, mEndCalendar.get(Calendar.YEAR),
                mEndCalendar.get(Calendar.MONTH) + 1));
    }

    /**
     * 设置开始时间
     */
    private void setStartDate() {
        mStartEditText.setText(String.format(Locale.getDefault(), DATE_FORMAT, mStartCalendar.get(Calendar.YEAR),
                mStartCalendar.get(Calendar.MONTH) + 1));
    }

    /**
     * 设置缴费列表
     * @param paymentList
     * @param type
     */
    @Override
    public void setPayListView(List<Payment> paymentList, int type) {
        // Type 1 fills the unpaid list, and any other value is treated as the paid list.
        if (type == 1) {
            // The cast requires the presenter to pass an ArrayList; any other List implementation
            // throws ClassCastException here.
            notPayList = (ArrayList<Payment>) paymentList;
            notAdapter.setData(paymentList);
            // The tips banner and the unpaid list are hidden or shown together, and mMonth shows
            // the item count, e.g. 3 items give "3".
            if (paymentList.isEmpty()) {
                mTips.setVisibility(View.GONE);
                not_pay.setVisibility(View.GONE);
            } else {
                mTips.setVisibility(View.VISIBLE);
                not_pay.setVisibility(View.VISIBLE);
            }
            mMonth.setText(String.valueOf(paymentList.size()));
            // Runs after every data change in both branches.
            ListViewUtils.setDynamicHeight(not_pay);
        } else {
            if (paymentList.isEmpty()) {
                mHasPayListView.setVisibility(View.GONE);
            } else {
                mHasPayListView.setVisibility(View.VISIBLE);
            }
            mHasPayAdapter.setData(paymentList);
            ListViewUtils.setDynamicHeight(mHasPayListView);
        }
    }

    @Override
    public String getStartMonth() {
        return mStartMonth;
    }

    @Override
    public String getEndMonth() {
        return mEndMonth;
    }

    /**
     * 添加缴费列表
     * @param paymentList
     * @param type
     */
    @Override
    public void addPayListView(List<Payment> paymentList, int type) {
        // Appends to the unpaid list and shows the running total, e.g. 5 held plus 3 new gives
        // "8"; if nothing was held yet, the given list is adopted as notPayList.
        if (type == 1) {

            if (notPayList != null) {
                notPayList.addAll(paymentList);
            } else {
                notPayList = (ArrayList<Payment>) paymentList;
            }

            notAdapter.addAll(paymentList);
            mMonth.setText(String.valueOf(notPayList.size()));
            ListViewUtils.setDynamicHeight(not_pay);
        } else {
            mHasPayAdapter.addAll(paymentList);
            ListViewUtils.setDynamicHeight(mHasPayListView);
        }
    }

    /**
     * Progress callbacks from the presenter are accepted but show nothing.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the activity's own teardown.
        mFeePresenter.onDestroy();
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
