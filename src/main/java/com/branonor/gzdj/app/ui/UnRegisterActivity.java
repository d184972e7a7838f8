/*
 * Runs the sign-out screen for an activity the user has already signed in to. The sign-in record
 * arrives as the "signInfo" intent extra and fills the bottom row of fields. A single
 * high-accuracy AMap location fix fills the top row and the lat, lon and addr fields, routed
 * through ResultHandler. Tapping the sign-out image sends actId, those coordinates, the address
 * and timeId to HttpMethods.signOut. On success it shows the server's message in a dialog and
 * closes the screen. Pending requests live in a CompositeSubscription that onDestroy unsubscribes.
 */
package com.branonor.gzdj.app.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.SignInfo;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.HttpResult;
import com.branonor.gzdj.app.util.DateTimeUtils;
import com.branonor.gzdj.app.util.LocUtils;
import com.branonor.gzdj.app.util.ThemeDialogHelper;
import com.branonor.gzdj.app.widget.ThemeDialog.FloatDialog;
import com.branonor.gzdj.app.widget.ThemeDialog.OnFooterClickListener;

import java.lang.ref.WeakReference;
import java.util.Date;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class UnRegisterActivity extends CheckPermissionsActivity implements AMapLocationListener {

    /**
     * Built and started in setupView; onDestroy stops it, destroys it and then drops the
     * reference.
     */
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Created while the activity is constructed, so the handler binds to that thread's looper; it
     * keeps only a weak reference to this activity.
     */
    private Handler mHandler = new ResultHandler(this);
    private ProgressBar mProgressBar1;
    private ProgressBar mProgressBar2;

    private TextView timeTop;
    private TextView timeBottom;
    private TextView addressTop;
    private TextView addressBottom;
    private TextView tudeTop;
    private TextView tudeBottom;
    private Toolbar titleBar;
    private ImageView unRegisterImage;

    /**
     * actId and timeId come only from signInfo; without the extra they stay null and are sent to
     * signOut as null.
     */
    private String actId;
    private String timeId;
    /**
     * Written by ResultHandler from this screen's own fix; null until it arrives.
     */
    private String lat;
    /**
     * Written together with lat by ResultHandler, but signOut only checks lat, so lat acts as the
     * "fix received" flag for all three.
     */
    private String lon;
    private String addr;

    /**
     * Created in initView; onDestroy unsubscribes it so a sign-out response arriving later does
     * not touch views or call finish.
     */
    private CompositeSubscription mCompositeSubscription;
    //序列化签到信息
    private SignInfo signInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unregister;
    }

    @Override
    protected void initView() {
        // Must exist before signOut can add a request to it.
        mCompositeSubscription = new CompositeSubscription();
        //获取序列化签到信息
        signInfo = (SignInfo) getIntent().getSerializableExtra("signInfo");

        titleBar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(titleBar);

        timeTop = (TextView) findViewById(R.id.time_top);
        timeBottom = (TextView) findViewById(R.id.time_bottom);
        addressTop = (TextView) findViewById(R.id.address_top);
        addressBottom = (TextView) findViewById(R.id.address_bottom);
        tudeTop  = (TextView) findViewById(R.id.tude_top);
        tudeBottom = (TextView) findViewById(R.id.tude_bottom);
        unRegisterImage = (ImageView) findViewById(R.id.register_out);
        mProgressBar1 = (ProgressBar) findViewById(R.id.progress_bar1);
        mProgressBar2 = (ProgressBar) findViewById(R.id.progress_bar2);

        unRegisterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the first fix arrives only shows a toast (see signOut).
                signOut();
            }
        });
    }

    @Override
    protected void setupView() {
        // Missing values get placeholder texts: a null sign time shows an empty string, and a null
        // address or coordinate shows a "not obtained" message. For example, lat "23.1" and lon
        // "113.2" display as "23.1/113.2".
        if(signInfo != null){
            actId = signInfo.getActId();
            timeId = signInfo.getTimeId();
            timeBottom.setText(signInfo.getSignTime() == null?"":signInfo.getSignTime());
            addressBottom.setText(signInfo.getAddr() == null ? "未获取到地址":signInfo.getAddr());
            tudeBottom.setText(signInfo.getLat() == null || signInfo.getLon() == null ? "未获取到经纬度":signInfo.getLat()+"/"+signInfo.getLon());
        }

        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationListener(this);
        // A once-only fix means onLocationChanged is called for a single result and does not keep
        // tracking.
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 marks a good fix, which is passed to the handler as message 1. Any other
        // result only shows a toast, so lat stays null and sign-out stays blocked.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.obj = amapLocation;
            msg.what = 1;
            mHandler.sendMessage(msg);
        } else {
            showMsg("定位失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mLocationClient) {
            mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
            mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务
            mLocationClient = null;
            mLocationOption = null;
        }
        // Cancels any sign-out call still in flight, so its callbacks no longer run against the
        // destroyed screen.
        mCompositeSubscription.unsubscribe();
    }

    private void signOut() {
        // Without a fix there are no coordinates to send, so the request is refused locally.
        if (lat == null) {
            showMsg("尚未定位成功");
            return;
        }
        // Argument order is actId, lat, lon, addr, timeId. Each tap after a fix starts a new
        // request.
        Subscription subscription = HttpMethods.signOut(actId ,lat, lon, addr, timeId, new Subscriber<HttpResult<Void>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures change no state, so the user can tap again.
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(HttpResult<Void> registerHttpResult) {
                // Stamps the current time into the top time field before showing the server's
                // retmsg. Pressing the single button dismisses the dialog and finishes the
                // activity.
                timeTop.setText(DateTimeUtils.adjustTime(new Date()));
                ThemeDialogHelper.newInstance(UnRegisterActivity.this)
                        .setHeaderString("提示")
                        .setContentString(registerHttpResult.getRetmsg())
                        .setSingleButton("确定", new OnFooterClickListener() {
                            @Override
                            public void onClick(FloatDialog dialog, View v) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .toDialogPlusBuilder()
                        .create()
                        .show(getSupportFragmentManager());
            }
        });
        // Registering the request here is what lets onDestroy cancel it.
        mCompositeSubscription.add(subscription);
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, holding the activity weakly, so a queued location message does not keep a finished
     * activity alive.
     */
    static class ResultHandler extends Handler {
        WeakReference<UnRegisterActivity> mUnRegisterActivity;
        public ResultHandler(UnRegisterActivity activity) {
            mUnRegisterActivity = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Only what == 1 (a successful fix) is handled; other codes are ignored.
            switch (msg.what) {
                case 1:
                    AMapLocation amapLocation = (AMapLocation) msg.obj;
                    String result = LocUtils.getLocationStr(amapLocation);
                    UnRegisterActivity activity = mUnRegisterActivity.get();
                    // If the activity is gone, the fix is discarded.
                    if (activity != null) {
                        // Hides both loading bars and stores the fix. For example, a latitude of
                        // 23.12 becomes the string "23.12" through String.valueOf, which is the
                        // form signOut sends.
                        activity.mProgressBar1.setVisibility(View.GONE);
                        activity.mProgressBar2.setVisibility(View.GONE);
                        activity.addr = result;
                        activity.lon = String.valueOf(amapLocation.getLongitude());
                        activity.lat = String.valueOf(amapLocation.getLatitude());

                        String tude = LocUtils.getTudeStr(amapLocation);
                        activity.addressTop.setText(result);
                        activity.tudeTop.setText(tude);
                    }
                    break;
            }
        }
    }

}
