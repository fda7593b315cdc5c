/*
 * Stand-in for the Tencent QQ SDK (QQ sign-in and share, which cannot be had here): only what the
 * app calls.
 */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/** A QQ session. QQ is not available here: there is never a session, and login answers an error. */
public class QQAuth {

    private final QQToken token;

    private QQAuth() {
        token = new QQToken();
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public boolean isSessionValid() {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Tencent.notAvailable(listener);
    }

    public void logout(Context context) {
    }

    public QQToken getQQToken() {
        return token;
    }
}
