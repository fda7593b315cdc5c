/*
 * Joins several pictures into one, for sharing a topic whose question spans several images.
 */
package com.pridevio.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** Picture joining. */
public class ImageMerger {

	/** Mode 1: one picture under the other; any other mode: side by side. */
	public static final int VERTICAL = 1;

	private ImageMerger() {
	}

	/**
	 * The pictures joined in order on a white background, in the given mode; null pictures are
	 * left out, and null comes back when none is left.
	 */
	public static Bitmap merge(int mode, Bitmap... bitmaps) {
		List<Bitmap> parts = new ArrayList<Bitmap>();
		if (bitmaps != null) {
			for (Bitmap b : bitmaps) {
				if (b != null) {
					parts.add(b);
				}
			}
		}
		if (parts.isEmpty()) {
			return null;
		}
		int width = 0;
		int height = 0;
		for (Bitmap b : parts) {
			if (mode == VERTICAL) {
				width = Math.max(width, b.getWidth());
				height += b.getHeight();
			} else {
				width += b.getWidth();
				height = Math.max(height, b.getHeight());
			}
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		int offset = 0;
		for (Bitmap b : parts) {
			if (mode == VERTICAL) {
				canvas.drawBitmap(b, 0, offset, null);
				offset += b.getHeight();
			} else {
				canvas.drawBitmap(b, offset, 0, null);
				offset += b.getWidth();
			}
		}
		return result;
	}
}
