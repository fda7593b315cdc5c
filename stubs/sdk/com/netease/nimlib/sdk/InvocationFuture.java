/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * What a request returns. The outcome is settled when the request is made; setCallback hands it
 * to the callback on the main thread.
 */
public class InvocationFuture<T> {

    private final boolean succeeded;
    private final T result;
    private final int code;

    private InvocationFuture(boolean succeeded, T result, int code) {
        this.succeeded = succeeded;
        this.result = result;
        this.code = code;
    }

    public static <T> InvocationFuture<T> succeeded(T result) {
        return new InvocationFuture<T>(true, result, 0);
    }

    public static <T> InvocationFuture<T> failed(int code) {
        return new InvocationFuture<T>(false, null, code);
    }

    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
