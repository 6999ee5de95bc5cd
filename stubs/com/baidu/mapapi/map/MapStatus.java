/*
 * Stand-in for the Baidu map SDK's map status (com.baidu.mapapi.map.MapStatus).
 * A plain stand-in for a map renderer that is not rebuilt, written from the app's calls
 * (AddSignPathActivity: new MapStatus.Builder().target(..).zoom(..).build(), getMapStatus().target).
 * A status is the map's centre and zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    /** Centre of the map; null only in a status built without a target (it then keeps the map's). */
    public final LatLng target;
    /** Zoom level; NaN only in a status built without a zoom (it then keeps the map's). */
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
