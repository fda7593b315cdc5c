/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk;

/** Told of each event of the kind it was registered for. */
public interface Observer<T> {
    void onEvent(T event);
}
