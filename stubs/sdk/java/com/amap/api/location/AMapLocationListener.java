/*
 * Stand-in for the AMap location SDK: the real client reports no fix under Robolectric, the app's
 * host here, so this one, written from the app's calls, reports the fix of the host's
 * LocationManager and Geocoder's address for it.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
