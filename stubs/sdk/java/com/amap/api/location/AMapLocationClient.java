/*
 * Stand-in for the AMap location SDK: the real client reports no fix under Robolectric, the app's
 * host here, so this one, written from the app's calls, asks the host's LocationManager (GPS
 * and/or network, as the mode says) and reports its fix, with Geocoder's address, to the listener
 * on the main thread; once-location stops after the first report.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;

    private final LocationListener mUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (mOption.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mOption.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    public void startLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mStarted = true;
        try {
            Location best = null;
            for (String provider : providers()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                report(best);
            }
            if (mStarted) {
                for (String provider : providers()) {
                    if (manager.isProviderEnabled(provider)) {
                        // The interval between updates is fixed at 1000 ms in this stub, while the
                        // real client repeats at the interval set on its option, which defaults to
                        // 2000 ms.
                        manager.requestLocationUpdates(provider, 1000, 0, mUpdates, Looper.getMainLooper());
                    }
                }
            }
        } catch (SecurityException e) {
            mStarted = false;
            deliver(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
        }
    }

    public void stopLocation() {
        mStarted = false;
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mUpdates);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private void report(Location location) {
        if (!mStarted) {
            return;
        }
        if (mOption.isOnceLocation()) {
            stopLocation();
        }
        final AMapLocation result = new AMapLocation(location);
        new Thread(new Runnable() {
            @Override
            public void run() {
                result.setAddress(lookUpAddress(result));
                deliver(result);
            }
        }).start();
    }

    private String lookUpAddress(Location location) {
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                text.append(address.getAddressLine(i));
            }
            return text.toString();
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }

    private void deliver(final AMapLocation location) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationChanged(location);
                }
            }
        });
    }
}
