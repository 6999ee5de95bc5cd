/*
 * Stand-in for the Baidu map SDK's search result base (com.baidu.mapapi.search.core.SearchResult).
 * A plain stand-in for a geocoding service that is not rebuilt, written from the app's calls
 * (AddSignPathActivity compares result.error with SearchResult.ERRORNO.NO_ERROR).
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        /** The search found a result. */
        NO_ERROR,
        /** The search ran but found nothing (or no geocoder exists on the device). */
        RESULT_NOT_FOUND,
        /** The geocoding service could not be reached. */
        NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
