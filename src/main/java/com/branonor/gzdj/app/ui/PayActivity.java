/*
 * Lets the user choose unpaid payments from the "notPayList" extra and ask the presenter to place
 * an order for their month ids. Selection always forms a run from the top of the list. Tapping an
 * unselected item selects it and every item above it, and tapping a selected item clears it and
 * every item below it. A BigDecimal total follows each change and enables the pay button only
 * above zero. The presenter drives the progress dialog and passes the new order id to onPayStart.
 */
package com.branonor.gzdj.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.PayAdapter;
import com.branonor.gzdj.app.bean.Payment;
import com.branonor.gzdj.app.constant.Constants;
import com.branonor.gzdj.app.presenter.PayPresenter;
import com.branonor.gzdj.app.presenter.PayPresenterImpl;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.PayView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理
 */
public class PayActivity extends BaseActivity implements View.OnClickListener,PayView{
    private Button mPayButton;
    private TextView mTotalMoney;
    private TextView mTotalMoneyTop;

    private ArrayList<Payment> paymentList;

    private ListView payListView;

    private ProgressDialog mProgressDialog;

    private PayPresenter mPresenter;


    /**
     * The sum of the money on the selected payments. It starts at zero and is reset to zero in
     * onNewIntent.
     */
    private BigDecimal totalMoney = new BigDecimal(0);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initView() {
        mPresenter = new PayPresenterImpl(this);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "支付单");
        // On KitKat and later the title bar goes immersive and the status bar becomes translucent.
        if (titleBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        mPayButton = (Button) findViewById(R.id.bt_pay);
        mPayButton.setOnClickListener(this);
        mTotalMoney = (TextView) findViewById(R.id.total_money);
        mTotalMoneyTop = (TextView) findViewById(R.id.total_money_top);
    }

    @Override
    protected void setupView() {
        // The extra is cast to ArrayList, and this same list object backs both the adapter and the
        // selection flags.
        paymentList = (ArrayList<Payment>) getIntent().getSerializableExtra("notPayList");
        payListView = (ListView) findViewById(R.id.pay_list);
        final PayAdapter adapter = new PayAdapter(this,R.layout.item_pay,paymentList);
        payListView.setAdapter(adapter);
        //订单管理item事件点击回调
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // For example, take A=10, B=20 and C=30 with none selected. Tapping B runs i=0..1,
                // selects A and B and makes the total 30. Tapping A then runs i=0..2, clears A and
                // B and brings the total back to 0. The isSelected checks inside the loops keep
                // each amount from being counted twice.
                if (paymentList.get(position).isSelected()){
                    for(int i = position;i<paymentList.size();i++){
                        if (paymentList.get(i).isSelected()){
                            paymentList.get(i).setSelected(false);
                            totalMoney = totalMoney.subtract(paymentList.get(i).getMoney());
                        }
                    }
                }else{
                    for(int i = 0;i<=position;i++){
                        if (!paymentList.get(i).isSelected()){
                            totalMoney = totalMoney.add(paymentList.get(i).getMoney());
                            paymentList.get(i).setSelected(true);
                        }
                    }
                }
                mTotalMoney.setText(String.valueOf(totalMoney));
                mTotalMoneyTop.setText(String.valueOf(totalMoney));
                // The button turns on only for a positive total, so with nothing selected it stays
                // off.
                mPayButton.setEnabled(totalMoney.floatValue()>0);
                // Tells the adapter to redraw the changed selection state.
                adapter.updateListIsSelect();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A "finish" extra closes the screen. Any other new intent becomes the screen's intent,
        // clears the total and rebuilds the adapter from its "notPayList" through setupView.
        if (intent.getBooleanExtra("finish",false)){
            finish();
        } else{
            setIntent(intent);
            // The total and the labels are cleared before setupView builds a fresh adapter from
            // the new intent's list.
            totalMoney = new BigDecimal(0);
            mTotalMoney.setText(String.valueOf(totalMoney));
            mTotalMoneyTop.setText(String.valueOf(totalMoney));
            mPayButton.setEnabled(false);
            setupView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_pay :
                // Month ids are collected in list order, taken only from the selected payments.
                List<String> monthIds = new ArrayList<>();
                for (Payment p : paymentList) {
                    if (p.isSelected()) {
                        monthIds.add(p.getMonthId());
                    }
                }
                mPresenter.takeOrder(monthIds, null);
                break;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onPayStart(String orderId) {
        // The order id is kept in the static Constants.orderId field, where other code can read
        // it.
        Constants.orderId = orderId;
    }

    @Override
    public void showProgress() {
        // The dialog is created once, cannot be cancelled by the user, and is reused for every
        // later showProgress.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("请稍候...");
        }
        mProgressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
