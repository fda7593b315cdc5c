/*
 * Stand-in for the Tencent WeChat SDK (WeChat share, which cannot be had here): only what the app
 * calls.
 */
package com.tencent.mm.sdk.modelmsg;

/** A message to share on WeChat: a media object with title, description and thumbnail. */
public class WXMediaMessage {

    /** What is shared (a web page, ...). */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
