/*
 * Stand-in for the Tencent QQ SDK (QQ sign-in and share, which cannot be had here): only what the
 * app calls.
 */
package com.tencent.tauth;

/** The answer to a QQ request. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
