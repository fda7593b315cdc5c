/*
 * Stand-in for the AMap location SDK (the AutoNavi location service, which cannot be had here):
 * only what the app calls.
 */
package com.amap.api.location;

import android.content.Context;

/**
 * Asks for location fixes. There is no location service here: a request only tells the listener
 * that its provider is disabled, and no fix ever comes.
 */
public class LocationManagerProxy {

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationData(String provider, long minTimeMillis, float minDistanceMeters,
                                    AMapLocationListener listener) {
        listener.onProviderDisabled(provider);
    }

    public void removeUpdates(AMapLocationListener listener) {
    }

    public void destroy() {
    }
}
