/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk.uinfo;

/** Where the IM client gets the names and pictures of accounts from. */
public interface UserInfoProvider {

    /** One account as the IM client shows it. */
    interface UserInfo {
        String getAccount();

        String getName();

        String getAvatar();
    }
}
