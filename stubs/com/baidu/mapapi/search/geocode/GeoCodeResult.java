/*
 * Stand-in for the Baidu map SDK's forward-geocoding result (com.baidu.mapapi.search.geocode.GeoCodeResult).
 * A plain stand-in for a geocoding service that is not rebuilt, written from the app's calls
 * (AddSignPathActivity's listener receives it and reads error; the app only reverse-geocodes).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
