package com.pridevio.log;

import android.util.Log;

/**
 * The app's one log: debug lines and plain log lines under the tag "cuotiben".
 */
public class Logger {

	private static final String TAG = "cuotiben";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
