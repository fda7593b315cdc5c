/*
 * Writes small copies of picked pictures into the app's temporary folder.
 */
package com.pridevio.picture.selector;

import android.graphics.Bitmap;

import com.pridevio.common.Event;
import com.pridevio.log.Logger;
import com.pridevio.utils.BitmapUtils;

import java.io.IOException;

public class ThumbnailSaver {

	/** Saves the picture as Event.TEMP_DIR + name + ".jpg"; a failure is only logged. */
	public static void saveBitmap(Bitmap bitmap, String name) {
		try {
			BitmapUtils.saveBitmap(Event.TEMP_DIR, name, bitmap);
		} catch (IOException e) {
			Logger.debug("ThumbnailSaver: cannot save " + name + ": " + e);
		}
	}
}
