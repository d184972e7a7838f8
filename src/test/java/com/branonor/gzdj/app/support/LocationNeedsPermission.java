package com.branonor.gzdj.app.support;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's LocationManager as a device's: without the location permission it refuses with a
 * SecurityException (Robolectric's own does not check). Tests take it away with
 * shadowOf(app).denyPermissions.
 */
@Implements(LocationManager.class)
public class LocationNeedsPermission extends ShadowLocationManager {
    @Implementation
    @Override
    protected Location getLastKnownLocation(String provider) {
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("no location permission");
        }
        return super.getLastKnownLocation(provider);
    }
}
