/*
 * Stand-in for the AMap search SDK (the AutoNavi place search service, which cannot be had here):
 * only what the app calls.
 */
package com.amap.api.services.help;

/** One suggested place for a typed text. */
public class Tip {

    private final String name;

    public Tip(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
