package com.pridevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.pridevio.activity.ClientApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's storage root and writing bitmaps to files.
 */
public class BitmapUtils {

	/**
	 * The app-specific files folder on external storage (internal storage when there is none),
	 * without a trailing separator. Event builds every app folder below it.
	 */
	public static String getStorageRoot() {
		File root = null;
		Context context = ClientApplication.getInstance();
		if (context != null) {
			root = context.getExternalFilesDir(null);
			if (root == null) {
				root = context.getFilesDir();
			}
		}
		if (root == null) {
			root = Environment.getExternalStorageDirectory();
		}
		String path = root.getAbsolutePath();
		while (path.length() > 1 && path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/**
	 * Writes the bitmap to the path, as PNG when the path ends with ".png" and as JPEG
	 * otherwise; missing folders are made. Returns whether the bitmap was encoded.
	 */
	public static boolean saveBitmap(String path, Bitmap bitmap) throws IOException {
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		return write(new File(path), bitmap, format);
	}

	/**
	 * Writes the bitmap as JPEG to dir + name + ".jpg"; dir ends with a separator.
	 */
	public static boolean saveBitmap(String dir, String name, Bitmap bitmap) throws IOException {
		return write(new File(dir + name + ".jpg"), bitmap, Bitmap.CompressFormat.JPEG);
	}

	static boolean write(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
		if (bitmap == null) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("cannot make folder " + parent);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			return bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 90, out);
		} finally {
			out.close();
		}
	}
}
