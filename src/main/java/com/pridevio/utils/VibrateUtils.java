/*
 * Gives one 100 ms buzz through the system vibrator, choosing the call by API level, and does
 * nothing on devices without a vibrator.
 */
package com.pridevio.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * A short vibration that tells the user an input was refused.
 */
public class VibrateUtils {

	private static final long DURATION_MS = 100;

	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null || !vibrator.hasVibrator()) {
			return;
		}
		// VibrationEffect exists only from API 26; older devices take the plain duration.
		if (Build.VERSION.SDK_INT >= 26) {
			vibrator.vibrate(VibrationEffect.createOneShot(DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE));
		} else {
			vibrator.vibrate(DURATION_MS);
		}
	}
}
