/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk.msg.constant;

/** Who a conversation is with. */
public enum SessionTypeEnum {
    /** One other account. */
    P2P
}
