/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

/** A notice from the IM cloud, such as a friend request. None arrives in the stand-in. */
public class SystemMessage {

    private final SystemMessageType type;

    public SystemMessage(SystemMessageType type) {
        this.type = type;
    }

    public SystemMessageType getType() {
        return type;
    }
}
