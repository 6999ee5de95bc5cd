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
        // Coordinates are overwritten on every callback, including one that reports zeros.
        latitude = bdLocation.getLatitude();
        longitude = bdLocation.getLongitude();
        radius = bdLocation.getRadius();
        // A zero coordinate counts as no fix; located stays false until a non-zero fix arrives and
        // is never reset.
        if (longitude != 0 && latitude != 0) {
            located = true;
            if (enabled) {
            }
        }
    }
}
