/*
 * Drives location updates through one shared static LocationClient. Each startLocation builds a
 * new client and LocationReceiver, applies the options from createLocationOption and starts it,
 * overwriting client, so stopLocation stops only the latest client; calling stopLocation before
 * any start does nothing because client is still null.
 */
package com.elbetra.app.location;

import android.content.Context;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elbetra.app.App;

public class LocationService {
    public static LocationClient client;

    public static void stopLocation() {
        if (client != null) {
            client.stop();
        }
    }

    public static void startLocation(Context context) {
        if (App.debugMode) {
            Log.i(">>>", "GetLocationWorks: 开启定位");
        }
        LocationReceiver receiver = new LocationReceiver();
        client = new LocationClient(context);
        client.registerLocationListener(receiver);
        client.setLocOption(createLocationOption());
        client.start();
    }

    private static LocationClientOption createLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setOpenGps(true);
        return option;
    }
}
