/*
 * Stand-in for the AMap location SDK (the AutoNavi location service, which cannot be had here):
 * only what the app calls.
 */
package com.amap.api.location;

import android.location.Location;

/** A location fix with the place it lies in. The stand-in never makes one. */
public class AMapLocation extends Location {

    private String province;
    private String city;
    private String district;
    private String adCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** The area code of the district. */
    public String getAdCode() {
        return adCode;
    }
}
