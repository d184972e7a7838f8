/*
 * Turns an AMap location fix into display text: its address, or its coordinates when the address
 * is empty, and a longitude/latitude line, with a failure text or an empty string for a null fix
 * or a non-zero error code.
 */
package com.branonor.gzdj.app.util;

import com.amap.api.location.AMapLocation;

/**
 * Texts of a location fix: its address, and its longitude and latitude.
 */
public class LocUtils {

    public static String getLocationStr(AMapLocation location) {
        if (location == null) {
            return "定位失败";
        }
        if (location.getErrorCode() != 0) {
            return "定位失败：" + location.getErrorInfo();
        }
        String address = location.getAddress();
        return address == null || address.isEmpty()
                ? location.getLatitude() + "," + location.getLongitude() : address;
    }

    public static String getTudeStr(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            return "";
        }
        return "经度：" + location.getLongitude() + "  纬度：" + location.getLatitude();
    }
}
