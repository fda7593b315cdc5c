/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;

/** Sign-in to the IM cloud. */
public class AuthService {

    /** Failure code of a sign-in without an account or a token. */
    private static final int CODE_REFUSED = 400;

    /** Succeeds (with the same LoginInfo) when both account and token are non-empty. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken())) {
            return InvocationFuture.succeeded(info);
        }
        return InvocationFuture.failed(CODE_REFUSED);
    }
}
