/*
 * Stand-in for the Baidu location SDK's request options (com.baidu.location.LocationClientOption).
 * A plain stand-in for a device-location service that is not rebuilt, written from the app's calls
 * (LocationService: setLocationMode, setCoorType, setScanSpan, setOpenGps). LocationClient reads the
 * scan span (update interval) and whether the satellite provider may be used.
 */
package com.baidu.location;

public class LocationClientOption {

    /** Location modes the app asks for. */
    public enum LocationMode {
        Battery_Saving
    }

    LocationMode locationMode = LocationMode.Battery_Saving;
    /**
     * Defaults to bd09ll here; Baidu's SDK defaults to gcj02.
     */
    String coorType = "bd09ll";
    int scanSpan = 0;
    boolean openGps = false;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /** Coordinate system name; kept, coordinates are delivered as Android reports them. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Interval between updates in milliseconds. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Whether the satellite (GPS) provider is used besides the network/fused ones. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
