/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk;

/** The answer to a request: success with its result, failure with a code, or an exception. */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
