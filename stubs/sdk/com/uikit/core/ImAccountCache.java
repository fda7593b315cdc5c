/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.core;

/** The IM account signed in, as the kit's screens need it. */
public final class ImAccountCache {

    private static String account;

    private ImAccountCache() {
    }

    public static void setAccount(String imAccount) {
        account = imAccount;
    }

    public static String getAccount() {
        return account;
    }
}
