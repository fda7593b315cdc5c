/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

import java.util.List;

/** System messages (such as friend requests). None arrives in the stand-in, so none is unread. */
public class SystemMessageService {

    public int querySystemMessageUnreadCountByType(List<SystemMessageType> types) {
        return 0;
    }

    public void resetSystemMessageUnreadCountByType(List<SystemMessageType> types) {
    }
}
