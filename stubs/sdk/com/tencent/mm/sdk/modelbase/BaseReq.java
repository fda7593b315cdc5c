/*
 * Stand-in for the Tencent WeChat SDK (WeChat share, which cannot be had here): only what the app
 * calls.
 */
package com.tencent.mm.sdk.modelbase;

/** A request to WeChat. */
public abstract class BaseReq {
    /** The caller's id for the request. */
    public String transaction;
}
