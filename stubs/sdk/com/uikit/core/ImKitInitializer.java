/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.core;

/** Set-up of the kit after sign-in. The stand-in kit needs none. */
public final class ImKitInitializer {

    private ImKitInitializer() {
    }

    public static void init() {
    }
}
