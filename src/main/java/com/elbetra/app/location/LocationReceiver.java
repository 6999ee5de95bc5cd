package com.elbetra.app.location;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

/**
 * Holds the latest fix in static fields so any screen can read it without a reference to the
 * receiver.
 */
public class LocationReceiver extends BDAbstractLocationListener {
    public static double latitude;
    public static double longitude;
    public static float radius;
    public static boolean enabled = true;

    private static boolean located = false;

    public static boolean isLocationPending() {
        return !located;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        int locType = bdLocation.getLocType();
        // A zero coordinate counts as no fix and keeps the last good one; located stays false
        // until a non-zero fix arrives and is never reset.
        if (bdLocation.getLongitude() != 0 && bdLocation.getLatitude() != 0) {
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
            radius = bdLocation.getRadius();
            located = true;
            if (enabled) {
            }
        }
    }
}
