/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk.msg.attachment;

/** The content of a custom message, defined by the app or its UI kit. */
public interface MsgAttachment {
}
