/*
 * Stand-in for the Baidu map SDK's reverse-geocoding result
 * (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult).
 * A plain stand-in for a geocoding service that is not rebuilt, written from the app's calls
 * (AddSignPathActivity reads error and getAddress()).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;

    ReverseGeoCodeResult(ERRORNO error, String address) {
        this.error = error;
        this.address = address;
    }

    /** The formatted address of the position; null for an error result. */
    public String getAddress() {
        return address;
    }
}
