/*
 * Stand-in for the Baidu map SDK's status-change factory (com.baidu.mapapi.map.MapStatusUpdateFactory).
 * A plain stand-in for a map renderer that is not rebuilt, written from the app's calls
 * (AddSignPathActivity: newMapStatus(MapStatus)).
 */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
