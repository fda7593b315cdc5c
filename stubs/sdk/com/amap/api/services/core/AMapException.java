/*
 * Stand-in for the AMap search SDK (the AutoNavi place search service, which cannot be had here):
 * only what the app calls.
 */
package com.amap.api.services.core;

/** A failed AMap search request. */
public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }
}
