/*
 * Lets the user sign in to and sign out of one activity, identified by actId, at the device's
 * current location. initView resolves the id, wires the two buttons and asks the server whether a
 * sign-in already exists. setupView starts a single high-accuracy location fix, which reaches the
 * views through ResultHandler and fills lat, lon and addr. signIn and signOut check hasSignIn
 * first and then wait for that fix; their server replies flip hasSignIn and redraw the button
 * image through changeState. Every request joins one CompositeSubscription, which onDestroy
 * cancels.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Register;
import com.branonor.gzdj.app.bean.SignInfo;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.HttpResult;
import com.branonor.gzdj.app.util.LocUtils;

import java.lang.ref.WeakReference;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Sign-in state and the location fix belong to this instance: each opening asks the server and
 * locates afresh.
 */
public class RegisterActivity extends CheckPermissionsActivity implements AMapLocationListener {
    /**
     * Static, so one value is shared by every instance and outlives this screen; initView
     * overwrites it each time it runs.
     */
    private static String actId;

    /**
     * Both bars are hidden only when a fix arrives; a failed fix shows a toast and leaves them
     * visible.
     */
    private ProgressBar mProgressBar1;
    private ProgressBar mProgressBar2;

    // 声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    // 声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;

    private Toolbar titleBar;
    private TextView timeTop;
    private TextView timeBottom;
    private TextView addressTop;
    private TextView addressBottom;
    private TextView tudeTop;
    private TextView tudeBottom;
    private Button registerOut;
    private ImageView registerImage;

    /**
     * Built while the activity is being constructed, so it uses that thread's looper; fixes posted
     * from onLocationChanged are applied there.
     */
    private Handler mHandler=new ResultHandler(this);
    /**
     * Decides which of signIn or signOut may send a request and which image changeState shows; set
     * only in the onNext callbacks of the three requests.
     */
    private boolean hasSignIn = false; // 是否签到
    /**
     * Null until a fix arrives; signIn and signOut test only lat to decide whether the location is
     * ready.
     */
    private String lat; // 纬度
    private String lon; // 经度
    private String addr; // 地址

    private CompositeSubscription mCompositeSubscription;

    /**
     * Sign-in record that signOut reads its timeId from; assigned in the same reply that sets
     * hasSignIn to true, and kept after sign-out.
     */
    private Register mRegister;
    private SignInfo signInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        mCompositeSubscription = new CompositeSubscription();

        actId = getIntent().getStringExtra("actId");
        signInfo = (SignInfo)getIntent().getSerializableExtra("signInfo");
        // A non-blank actId extra wins and is kept untrimmed; otherwise the trimmed id from
        // signInfo is used. Example: extra "  " and signInfo id " 42 " give "42".
        if ((actId == null || actId.trim().length() == 0) && signInfo.getActId() != null) {
            actId = signInfo.getActId().trim();
        }

        titleBar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(titleBar);
        timeTop = (TextView) findViewById(R.id.time_top);
        timeBottom = (TextView) findViewById(R.id.time_bottom);
        addressTop = (TextView) findViewById(R.id.address_top);
        addressBottom = (TextView) findViewById(R.id.address_bottom);
        tudeTop = (TextView) findViewById(R.id.tude_top);
        tudeBottom = (TextView) findViewById(R.id.tude_bottom);
        registerImage = (ImageView) findViewById(R.id.register_image);
        registerOut = (Button) findViewById(R.id.register_out);

        mProgressBar1 = (ProgressBar) findViewById(R.id.progress_bar1);
        mProgressBar2 = (ProgressBar) findViewById(R.id.progress_bar2);

        registerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        registerOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });

        // Runs before any fix exists, since the query needs only actId; its reply sets the
        // starting image.
        hasSignIn(); // 已签到信息查询
    }

    @Override
    protected void setupView() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationListener(this);
        // With once-location on, the client delivers one result to onLocationChanged and then
        // stops updating.
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        // Listener and option are attached before this call, so the single fix uses high accuracy
        // and reaches this activity.
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // On a null or failed fix, lat, lon and addr stay null.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // The fix goes to the handler as message 1 instead of touching views here.
            Message msg=mHandler.obtainMessage();
            msg.obj=aMapLocation;
            msg.what=1;
            mHandler.sendMessage(msg);
        } else {
            Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the activity weakly, so a queued message does not keep it reachable; if the activity
     * is already gone, the fix is logged and then dropped.
     */
    static class ResultHandler extends Handler{
        WeakReference<RegisterActivity> mRegisterActivity;

        public ResultHandler(RegisterActivity activity){
            mRegisterActivity=new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Only what == 1 is handled; any other message is ignored.
            switch (msg.what){
                case 1:
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    String result = LocUtils.getLocationStr(aMapLocation);
                    Log.v("locResult", result);

                    RegisterActivity activity = mRegisterActivity.get();
                    if(activity != null){
                        //隐藏进度条
                        activity.mProgressBar1.setVisibility(View.GONE);
                        activity.mProgressBar2.setVisibility(View.GONE);

                        // addr is the formatted text from LocUtils, and lon and lat are the
                        // coordinates as decimal strings; these three values are what signIn and
                        // signOut send.
                        activity.addr = result;
                        activity.lon = String.valueOf(aMapLocation.getLongitude());
                        activity.lat = String.valueOf(aMapLocation.getLatitude());
                        activity.addressBottom.setText(result);
                        activity.addressTop.setText(result);
                        String tude = LocUtils.getTudeStr(aMapLocation);
                        activity.tudeTop.setText(tude);
                        activity.tudeBottom.setText(tude);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips teardown when no client exists; after it runs the client is
        // released and cleared.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
            mLocationOption = null;
        }
        // Cancels every outstanding request so no callback writes to this activity's views after
        // it is destroyed.
        mCompositeSubscription.unsubscribe();
    }

    private void hasSignIn(){
        Subscription subscription = HttpMethods.hasSignIn(actId, new Subscriber<HttpResult<Register>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(HttpResult<Register> registerHttpResult) {
                // Only this exact server message means not signed in; any other reply counts as
                // signed in, and its data must then carry the record whose sign time fills both
                // labels.
                if(registerHttpResult.getRetmsg().equals("活动尚未签到")){
                    hasSignIn = false;
                } else {
                    // Keeps the record whose timeId signOut sends back.
                    mRegister = registerHttpResult.getData();
                    timeTop.setText(mRegister.getSignTime());
                    timeBottom.setText(mRegister.getSignTime());
                    hasSignIn = true;
                }
                // Runs in both branches so the image matches the server's answer.
                changeState();
            }
        });

        mCompositeSubscription.add(subscription);
    }

    private void signIn(){
        // The already-signed-in check comes before the location check, so a signed-in user gets
        // that message even without a fix.
        if(hasSignIn){
            showMsg("您已签到！");
        } else if (lat == null) {
            showMsg("尚未定位成功");
        } else {
            // Sends this screen's fix.
            Subscription subscription = HttpMethods.signIn(actId, lat, lon, addr, new Subscriber<HttpResult<Register>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    ExceptionHandler.handle(e);
                }

                @Override
                public void onNext(HttpResult<Register> registerHttpResult) {
                    // State switches only on a successful reply; on error hasSignIn stays false
                    // and the user can tap again.
                    hasSignIn = true;
                    changeState();
                    mRegister = registerHttpResult.getData();
                    timeTop.setText(registerHttpResult.getData().getSignTime());
                    timeBottom.setText(registerHttpResult.getData().getSignTime());
                    showMsg(registerHttpResult.getRetmsg());
                }
            });

            mCompositeSubscription.add(subscription);
        }
    }

    private void signOut(){
        if(!hasSignIn){
            showMsg("请先签到！");
        } else if (lat == null) {
            showMsg("尚未定位成功");
        } else {
            // hasSignIn is true only after a reply that also assigned mRegister, so the timeId
            // comes from the latest sign-in.
            Subscription subscription = HttpMethods.signOut(actId, lat, lon, addr, mRegister.getTimeId(),
                    new Subscriber<HttpResult<Void>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ExceptionHandler.handle(e);
                        }

                        @Override
                        public void onNext(HttpResult<Void> registerHttpResult) {
                            // Only hasSignIn is reset; mRegister keeps the old record until the
                            // next sign-in replaces it.
                            hasSignIn = false;
                            changeState();
                            showMsg(registerHttpResult.getRetmsg());
                        }
                    });

            mCompositeSubscription.add(subscription);
        }
    }

    private void changeState(){
        if(!hasSignIn){
            registerImage.setImageResource(R.mipmap.register_00);
        } else {
            registerImage.setImageResource(R.mipmap.register_ok);
        }
    }

    private void showMsg(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOut = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            isOut = true;
        } else if(item.getItemId() == R.id.action_sign){
            Intent intent = new Intent(this, RegisterCheckActivity.class);
            startActivity(intent);
        }

        // The home arrow is consumed by returning true; the action_sign item opens
        // RegisterCheckActivity but still returns super's result, as any other item does.
        return isOut ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_volunteer_activity, menu);
        return true;
    }
}
