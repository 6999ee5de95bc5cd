/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient).
 * A plain stand-in for a device-location service that is not rebuilt, written from the app's calls
 * (LocationService: new LocationClient(Context), registerLocationListener, setLocOption, start, stop).
 * It takes its fixes from Android's LocationManager: on start it asks the network and fused providers
 * (and GPS when the option opens it) that exist on the device for updates at the option's scan span on
 * the main looper, and hands the freshest last known location over first. Each fix reaches every
 * registered listener as a BDLocation on the main thread. No fix (or no location permission), no
 * callback.
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) return;
        // Like the device, no fixes without a location permission (Robolectric's LocationManager
        // does not check it).
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without permission this returns silently; Baidu's SDK reports failed locating
            // through onReceiveLocation with an error loc type.
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        started = true;
        List<String> available = manager.getAllProviders();
        List<String> providers = new ArrayList<>();
        if (option.openGps) providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.add(LocationManager.FUSED_PROVIDER);
        Location freshest = null;
        for (String provider : providers) {
            if (available == null || !available.contains(provider)) continue;
            try {
                // A scan span of 0 asks for continuous updates here, while Baidu's SDK locates
                // only once below 1000 ms.
                manager.requestLocationUpdates(provider, Math.max(0, option.scanSpan), 0f, androidListener, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (freshest == null || last.getTime() > freshest.getTime())) {
                    freshest = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No location permission or no such provider: this provider gives no fixes.
            }
        }
        if (freshest != null) {
            final Location first = freshest;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (started) deliver(first);
                }
            });
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(androidListener);
        }
    }

    private void deliver(Location location) {
        if (location == null) return;
        BDLocation bdLocation = new BDLocation(location);
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
