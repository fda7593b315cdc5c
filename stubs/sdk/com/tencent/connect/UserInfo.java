/*
 * Stand-in for the Tencent QQ SDK (QQ sign-in and share, which cannot be had here): only what the
 * app calls.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/** The QQ profile of the signed-in user. QQ is not available here, so it answers an error. */
public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.notAvailable(listener);
    }
}
