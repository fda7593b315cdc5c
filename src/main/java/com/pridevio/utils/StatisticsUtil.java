package com.pridevio.utils;

import android.content.Context;

import com.pridevio.log.Logger;

/**
 * Usage events (which buttons and features are used), recorded in the app's log.
 */
public class StatisticsUtil {

	public static void onEvent(Context context, String eventId) {
		Logger.debug("statistics event: " + eventId);
	}
}
