/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk.msg.constant;

/** Kinds of system message. */
public enum SystemMessageType {
    /** A friend request. */
    AddFriend
}
