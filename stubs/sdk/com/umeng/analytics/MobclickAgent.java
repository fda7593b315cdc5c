/*
 * Stand-in for the Umeng analytics SDK (usage statistics sent to Umeng, which cannot be had here):
 * only what the app calls. Nothing is recorded.
 */
package com.umeng.analytics;

import android.content.Context;

/** Usage statistics: screens and pages shown. Every call does nothing. */
public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }
}
