/*
 * A one-shot location picker built on the AMap location client. setupView starts a single
 * high-accuracy fix, and the listener shows the result on the UI thread, ignoring it once the
 * screen is finishing. The confirm button returns whatever address and coordinates were last taken
 * from a good fix. The client is destroyed in onDestroy.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.util.LocUtils;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.widget.TitleBar;

/**
 * Picks the place of a new activity from the current location: takes one fix, shows its address
 * and coordinates, and on confirm returns RESULT_OK with "locResult" (address), "lngResult" and
 * "latResult" (strings). Leaving without confirming returns no data.
 */
public class MapActivity extends BaseActivity implements AMapLocationListener {

    private TextView mAddressTv;
    private TextView mXYTv;
    private ProgressBar mProgressBar;
    private Button mConfirmButton;

    /**
     * Created in setupView and released in onDestroy, which null-checks it before use.
     */
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;

    /**
     * Null until a fix succeeds; the confirm handler sends whatever these fields hold when it is
     * clicked.
     */
    private String mAddress;
    private String mLng;
    private String mLat;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map;
    }

    @Override
    protected void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "选择位置");
        // On KitKat and later the status bar is made translucent, and the title bar is told to
        // draw beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mXYTv = (TextView) findViewById(R.id.tv_xy);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mConfirmButton = (Button) findViewById(R.id.bt_confirm);
        // The values are read at click time, so the caller gets the most recent successful fix.
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("locResult", mAddress);
                data.putExtra("lngResult", mLng);
                data.putExtra("latResult", mLat);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void setupView() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix is enough to name the place.
        mLocationOption.setOnceLocation(true);
        // The listener and options are set before startLocation, so the first fix uses them and
        // reaches this activity.
        mLocationClient.setLocationListener(this);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(final AMapLocation aMapLocation) {
        // Posted with runOnUiThread, so the view updates run on the UI thread whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fix that arrives after finish() is dropped, so the views of a closing screen
                // are not touched.
                if (isFinishing()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                // LocUtils words a failed fix itself; only a good one can be confirmed.
                mAddressTv.setText(LocUtils.getLocationStr(aMapLocation));
                mXYTv.setText(LocUtils.getTudeStr(aMapLocation));
                // An error code of 0 marks a good fix. A null location or any other code leaves
                // the earlier values and the button's state as they were.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    mAddress = LocUtils.getLocationStr(aMapLocation);
                    // The coordinates are sent as String.valueOf of the doubles; for example, a
                    // longitude of 113.264385 becomes "113.264385".
                    mLng = String.valueOf(aMapLocation.getLongitude());
                    mLat = String.valueOf(aMapLocation.getLatitude());
                    mConfirmButton.setEnabled(true);
                } else {
                    Toast.makeText(MapActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            // Releases the client's resources. Nulling the fields afterwards drops the references
            // to the client and its options.
            mLocationClient.onDestroy();
            mLocationClient = null;
            mLocationOption = null;
        }
    }
}
