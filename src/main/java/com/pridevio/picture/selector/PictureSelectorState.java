/*
 * The pictures being picked for a wish or a secret, shared by the picker (ImageGridActivity), the
 * wish screens (PublishedActivity, WishDetailActivity), CreateSecretActivity and the viewer
 * (PhotoActivity).
 */
package com.pridevio.picture.selector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static state: the chosen file paths (at most 9), their decoded pictures in the same order, and
 * how many of the paths the loaders have decoded so far.
 */
public class PictureSelectorState {

	/** Longest side of a decoded picture, in pixels. */
	private static final int MAX_SIDE = 1000;

	/** Paths of the chosen pictures, in the order they were chosen. */
	public static List<String> selectedPaths = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Decoded pictures; the loaders append, the grids read. PublishedActivity's loader and
	 * WishDetailActivity's downloads append on the main thread.
	 */
	public static List<Bitmap> bitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());

	/** How many of selectedPaths PublishedActivity and WishDetailActivity have decoded. */
	public static int loadedCount;

	/** How many of selectedPaths CreateSecretActivity has decoded. */
	public static int currentIndex;

	/** Set before opening the picker when its confirm button should go on to PublishedActivity. */
	public static boolean launchPublish;

	/** Set when a screen has cleared the selection, so what was shown from it is stale. */
	public static boolean needRefresh;

	/**
	 * Decodes the picture at the path, scaled down by powers of two until its longest side is at
	 * most 1000 pixels.
	 */
	public static Bitmap decodeBitmap(String path) throws IOException {
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		return bitmap;
	}
}
