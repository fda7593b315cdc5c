/*
 * Stand-in for the Tencent QQ SDK (QQ sign-in and share, which cannot be had here): only what the
 * app calls.
 */
package com.tencent.connect.auth;

/** The token of a QQ session. There is never a session here. */
public class QQToken {
}
