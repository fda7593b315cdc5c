/*
 * Opens the given activity class, adding the extras when any are given.
 */
package com.pridevio.utils.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starting a screen with a bundle of extras.
 */
public class ActivityUtils {

	public static void startActivity(Context context, Class<?> activityClass, Bundle extras) {
		Intent intent = new Intent(context, activityClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Starting from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK, or
		// Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
