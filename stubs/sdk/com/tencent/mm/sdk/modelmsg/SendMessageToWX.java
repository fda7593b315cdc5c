/*
 * Stand-in for the Tencent WeChat SDK (WeChat share, which cannot be had here): only what the app
 * calls.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Sending a message to WeChat. */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /** The request: a message and where it goes. */
    public static class Req extends BaseReq {
        /** To a chat. */
        public static final int WXSceneSession = 0;
        /** To Moments. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
