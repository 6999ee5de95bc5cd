/*
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap).
 * A plain stand-in for a map renderer that is not rebuilt, written from the app's calls
 * (AddSignPathActivity: MapView.getMap(), setOnMapStatusChangeListener with the four listener methods
 * it implements, setMapStatus, getMapStatus().target). It keeps the map status (centre and zoom),
 * reports each change to the listener (start, change, finish) on the main thread, and moves the centre
 * when its MapView is dragged, converting the finger's pixel movement to degrees at the current zoom
 * (Web Mercator, 256-dp tiles).
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    // Why a change started: a finger on the map, or a status set by the app.
    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER = 3;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final float TILE_DP = 256f;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Until the app sets a status the map shows central Beijing at city zoom.
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMapStatusChangeListener listener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    /** Applies the update at once and reports start, change and finish to the listener afterwards. */
    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) return;
        status = normalize(update.applyTo(status));
        mapView.invalidate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportStart(REASON_DEVELOPER);
                reportChange();
                reportFinish();
            }
        });
    }

    void dragStarted() {
        reportStart(REASON_GESTURE);
    }

    /** Moves the centre against a finger movement of dx, dy pixels (the map follows the finger). */
    void dragBy(float dx, float dy) {
        double worldPx = TILE_DP * mapView.getResources().getDisplayMetrics().density * Math.pow(2, status.zoom);
        double x = (status.target.longitude + 180.0) / 360.0 * worldPx - dx;
        double sinLat = Math.sin(Math.toRadians(clampLatitude(status.target.latitude)));
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldPx - dy;
        double longitude = x / worldPx * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * y / worldPx;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        status = normalize(new MapStatus(new LatLng(latitude, longitude), status.zoom));
        mapView.invalidate();
        reportChange();
    }

    void dragFinished() {
        reportFinish();
    }

    void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void reportStart(int reason) {
        if (listener != null) listener.onMapStatusChangeStart(status);
        if (listener != null) listener.onMapStatusChangeStart(status, reason);
    }

    private void reportChange() {
        if (listener != null) listener.onMapStatusChange(status);
    }

    private void reportFinish() {
        if (listener != null) listener.onMapStatusChangeFinish(status);
    }

    private static MapStatus normalize(MapStatus s) {
        double latitude = clampLatitude(s.target.latitude);
        double longitude = ((s.target.longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, s.zoom));
        return new MapStatus(new LatLng(latitude, longitude), zoom);
    }

    private static double clampLatitude(double latitude) {
        return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
    }
}
