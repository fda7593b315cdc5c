/*
 * Stand-in for the Tencent WeChat SDK (WeChat share, which cannot be had here): only what the app
 * calls.
 */
package com.tencent.mm.sdk.modelmsg;

/** A web page to share. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
