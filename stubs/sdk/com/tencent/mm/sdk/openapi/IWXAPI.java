/*
 * Stand-in for the Tencent WeChat SDK (WeChat share, which cannot be had here): only what the app
 * calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** The link to the WeChat app. Each call answers whether it was done. */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq request);
}
