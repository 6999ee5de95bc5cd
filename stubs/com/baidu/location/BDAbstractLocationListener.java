/*
 * Stand-in for the Baidu location SDK's listener base (com.baidu.location.BDAbstractLocationListener).
 * A plain stand-in for a device-location service that is not rebuilt, written from the app's calls:
 * LocationReceiver extends it and overrides onReceiveLocation.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    /** Called on the main thread with each fix that LocationClient receives. */
    public abstract void onReceiveLocation(BDLocation location);
}
