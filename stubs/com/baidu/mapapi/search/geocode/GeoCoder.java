/*
 * Stand-in for the Baidu map SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder).
 * A plain stand-in for a geocoding service that is not rebuilt, written from the app's calls
 * (AddSignPathActivity: newInstance, setOnGetGeoCodeResultListener, reverseGeoCode, destroy). A
 * reverse geocode asks Android's android.location.Geocoder on a background thread and answers on the
 * main thread with a ReverseGeoCodeResult: the address, or an error result when the device has no
 * geocoder, the geocoder fails or finds nothing. A destroyed geocoder answers no more.
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Starts the reverse geocode; false when the request has no position. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) return false;
        final LatLng position = option.location;
        final Context context = applicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(context, position);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onGetReverseGeoCodeResult(result);
                    }
                });
            }
        }, "GeoCoder").start();
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /**
     * Asks Android's own Geocoder on the device, unlike the Baidu GeoCoder, which queries Baidu's
     * geocoding service.
     */
    private static ReverseGeoCodeResult lookUp(Context context, LatLng position) {
        if (context == null || !Geocoder.isPresent()) {
            return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(position.latitude, position.longitude, 1);
            String text = addresses == null || addresses.isEmpty() ? null : format(addresses.get(0));
            if (text == null || text.isEmpty()) {
                return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
            }
            return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, text);
        } catch (IOException e) {
            return new ReverseGeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR, null);
        } catch (RuntimeException e) {
            return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
    }

    /** The address lines joined, or, without lines, its parts from province down to the place name. */
    private static String format(Address address) {
        StringBuilder text = new StringBuilder();
        if (address.getMaxAddressLineIndex() >= 0) {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (address.getAddressLine(i) != null) text.append(address.getAddressLine(i));
            }
            return text.toString().trim();
        }
        String[] parts = {address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName()};
        String previous = null;
        for (String part : parts) {
            if (part != null && !part.equals(previous)) text.append(part);
            if (part != null) previous = part;
        }
        return text.toString().trim();
    }

    /**
     * The app never hands the geocoder a Context, so the running application is taken from the
     * platform's current ActivityThread.
     */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }
}
