/*
 * Signs the user in to a party activity at their current place. setupView asks the location client
 * for a single high-accuracy fix and draws a clock, which an interval refreshes every 60 seconds.
 * A successful fix fills the address, coordinates and lat/lon/addr fields and enables the sign
 * button. onClick sends those values with the "actid" extra through
 * HttpMethods.partyActivitySignIn. The clock and sign-in subscriptions share one
 * CompositeSubscription, which onDestroy cancels together with the location client.
 */
package com.branonor.gzdj.app.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Register;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.util.DateTimeUtils;
import com.branonor.gzdj.app.util.LocUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * 党员活动签到
 */
public class PartyActivityRegisterActivity extends BaseActivity implements AMapLocationListener, View.OnClickListener {
    private TextView mAddressTv;
    private TextView mXYTv;
    private TextView mTimeTv;
    private TextView mDateOfMonthTv;
    private TextView mDateOfWeekTv;
    private ProgressBar mProgressBar1;
    private ProgressBar mProgressBar2;
    private Button mButton;
    /**
     * A single Date object is reused, and the interval moves its time forward instead of creating
     * a new Date.
     */
    private Date mDate;

    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;

    /**
     * Gathers the clock subscription and every sign-in request, so that leaving the screen cancels
     * all of them at once.
     */
    private CompositeSubscription mCompositeSubscription;

    private String actId;
    /**
     * lat, lon and addr stay null until a successful fix sets them in onLocationChanged.
     */
    private String lat;
    private String lon;
    private String addr;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_party_register;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mXYTv = (TextView) findViewById(R.id.tv_xy);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mDateOfMonthTv = (TextView) findViewById(R.id.tv_day_of_month);
        mDateOfWeekTv = (TextView) findViewById(R.id.tv_day_of_week);
        mProgressBar1 = (ProgressBar) findViewById(R.id.progress_bar1);
        mProgressBar2 = (ProgressBar) findViewById(R.id.progress_bar2);
        mButton = (Button) findViewById(R.id.bt_sign);

        mDate = new Date();
        // Matches the key under which the detail screen puts the activity id.
        actId = getIntent().getStringExtra("actid");
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    protected void setupView() {
        loadLocation();
        // The clock is drawn at once, because the interval below first fires only after 60
        // seconds.
        adjustTime();

        // Each tick's count is replaced by the current wall-clock time, and that time is what the
        // subscriber writes into mDate.
        Subscription sub = Observable.interval(60, TimeUnit.SECONDS) // 每隔60 秒便触发一次，也就是每隔60s 调用一次
                .map(new Func1<Long,Long>(){
                    @Override
                    public Long call(Long l){
                        return System.currentTimeMillis();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()) // 指定主线程
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long millis) {
                        mDate.setTime(millis);
                        adjustTime();
                    }
                });
        mCompositeSubscription.add(sub);
        mButton.setOnClickListener(this);
    }

    /**
     * Writes the time, the weekday and the date of mDate into their three labels.
     */
    private void adjustTime() {
        mTimeTv.setText(DateTimeUtils.adjustTime(mDate));
        mDateOfWeekTv.setText(DateTimeUtils.adjustDayOfWeek(mDate));
        mDateOfMonthTv.setText(DateTimeUtils.adjustOriginalDate(mDate));
    }

    private void loadLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationListener(this);
        // Only one fix is requested, so onLocationChanged is expected once per screen.
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
            mLocationOption = null;
        }
        mCompositeSubscription.unsubscribe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null or failed result only shows a failure toast. Nothing requests a new fix.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // Both location spinners are hidden as soon as a usable fix arrives.
            mProgressBar1.setVisibility(View.GONE);
            mProgressBar2.setVisibility(View.GONE);
            // The fix is passed through observeOn so that the view updates and field writes below
            // run on the main thread.
            Observable.just(aMapLocation)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AMapLocation>() {
                        @Override
                        public void call(AMapLocation aMapLocation) {
                            if (aMapLocation != null){
                                addr = LocUtils.getLocationStr(aMapLocation);
                                String xy = LocUtils.getTudeStr(aMapLocation);
                                mAddressTv.setText(addr);
                                mXYTv.setText(xy);
                                // The button is enabled in the same main-thread call that sets
                                // addr, lon and lat, so a click handled after this sees all three.
                                mButton.setEnabled(true);
                                lon = String.valueOf(aMapLocation.getLongitude());
                                lat = String.valueOf(aMapLocation.getLatitude());
                            }
                        }
                    });
        } else {
            Toast.makeText(this,"定位失败",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The request is built from whatever actId, lat, lon and addr hold at the time of the
        // click. A non-null Register disables the button, so a second sign-in is not sent, and
        // errors go to ExceptionHandler.
        Subscription sub = HttpMethods.partyActivitySignIn(actId,lat,lon,addr)
                .subscribe(new Action1<Register>() {
                    @Override
                    public void call(Register register) {
                        if (register != null){
                            showToast("签到成功");
                            mButton.setEnabled(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ExceptionHandler.handle(throwable);
                    }
                });
        // Tracked so that a request still running is cancelled in onDestroy.
        mCompositeSubscription.add(sub);
    }
}
