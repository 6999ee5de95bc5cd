/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation).
 * A plain stand-in for a device-location service that is not rebuilt, written from the app's calls
 * (LocationReceiver reads getLocType, getLatitude, getLongitude, getRadius). It wraps one
 * android.location.Location; the coordinates are passed on as Android reports them (no conversion to
 * Baidu's offset coordinate system: the map stand-in uses the same coordinates).
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
    // Fix kinds reported by getLocType: a satellite fix, or one from the network/fused provider.
    private static final int LOC_TYPE_GPS = 61;
    private static final int LOC_TYPE_NETWORK = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int locType;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.hasAccuracy() ? location.getAccuracy() : 0f;
        locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? LOC_TYPE_GPS : LOC_TYPE_NETWORK;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres (0 when the provider gave none). */
    public float getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }
}
