/*
 * Stand-in for the Baidu map SDK's coordinate (com.baidu.mapapi.model.LatLng).
 * A plain stand-in for a map renderer that is not rebuilt, written from the app's calls
 * (new LatLng(lat, lng); SiteAdder reads latitude and longitude).
 */
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
