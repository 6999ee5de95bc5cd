/*
 * Stand-in for the Baidu map SDK's status change (com.baidu.mapapi.map.MapStatusUpdate).
 * A plain stand-in for a map renderer that is not rebuilt, written from the app's calls
 * (made by MapStatusUpdateFactory.newMapStatus, applied by BaiduMap.setMapStatus).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }

    /** The status after this update: the parts it sets replace those of the current status. */
    MapStatus applyTo(MapStatus current) {
        LatLng target = status != null && status.target != null ? status.target : current.target;
        float zoom = status != null && !Float.isNaN(status.zoom) ? status.zoom : current.zoom;
        return new MapStatus(target, zoom);
    }
}
