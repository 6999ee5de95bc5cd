/*
 * Stand-in for the Baidu map SDK's reverse-geocoding request
 * (com.baidu.mapapi.search.geocode.ReverseGeoCodeOption).
 * A plain stand-in for a geocoding service that is not rebuilt, written from the app's calls
 * (AddSignPathActivity: new ReverseGeoCodeOption().location(LatLng)).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
