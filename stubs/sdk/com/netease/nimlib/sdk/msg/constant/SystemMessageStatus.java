/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk.msg.constant;

/** Where a system message (such as a friend request) stands. */
public enum SystemMessageStatus {
    init(0),
    passed(1),
    expired(2);

    private final int value;

    SystemMessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
