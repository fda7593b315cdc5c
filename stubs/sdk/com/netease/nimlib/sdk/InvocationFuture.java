/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * What a request returns. Once the outcome is settled (when the request is made, or later for a
 * pending one), it is handed to the callback on the main thread.
 */
public class InvocationFuture<T> {

    private boolean settled;
    private boolean succeeded;
    private T result;
    private int code;
    private RequestCallback<T> callback;

    private InvocationFuture() {
    }

    public static <T> InvocationFuture<T> succeeded(T result) {
        InvocationFuture<T> future = new InvocationFuture<T>();
        future.result = result;
        future.settle(true, 0);
        return future;
    }

    public static <T> InvocationFuture<T> failed(int code) {
        InvocationFuture<T> future = new InvocationFuture<T>();
        future.settle(false, code);
        return future;
    }

    /** A request still under way: its outcome comes with settle. */
    public static <T> InvocationFuture<T> pending() {
        return new InvocationFuture<T>();
    }

    /** Settles the outcome (code: the failure code) and hands it on if a callback is set. */
    public synchronized void settle(boolean succeeded, int code) {
        this.settled = true;
        this.succeeded = succeeded;
        this.code = code;
        deliver();
    }

    public synchronized void setCallback(final RequestCallback<T> callback) {
        this.callback = callback;
        deliver();
    }

    private void deliver() {
        final RequestCallback<T> target = callback;
        if (!settled || target == null) {
            return;
        }
        callback = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    target.onSuccess(result);
                } else {
                    target.onFailed(code);
                }
            }
        });
    }
}
