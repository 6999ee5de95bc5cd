/*
 * Stand-in for the Baidu map SDK's geocoder listener
 * (com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener).
 * A plain stand-in for a geocoding service that is not rebuilt, written from the app's calls
 * (AddSignPathActivity implements both methods).
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
