/*
 * Stand-in for the AMap location SDK (the AutoNavi location service, which cannot be had here):
 * only what the app calls.
 */
package com.amap.api.location;

import android.location.LocationListener;

/** Told of location fixes, and of the provider's state through LocationListener. */
public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
