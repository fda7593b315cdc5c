/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;

/** Friend relations. The stand-in keeps no friend list, so a removal always succeeds. */
public class FriendService {

    public InvocationFuture<Void> deleteFriend(String account) {
        return InvocationFuture.succeeded(null);
    }
}
