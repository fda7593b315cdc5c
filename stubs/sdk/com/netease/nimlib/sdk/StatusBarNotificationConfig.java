/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk;

/**
 * How the IM client shows new messages in the status bar. The app only hands it on.
 */
public class StatusBarNotificationConfig {
}
