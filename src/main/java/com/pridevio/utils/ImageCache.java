package com.pridevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.pridevio.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Pictures kept as files in one cache folder (chosen with setCacheDir) and in memory. A picture
 * is stored under a key; its file name is getFileName(key), which is also its name on the server
 * (after ServerConfig.downloadUrlPrefix). The static folder helpers work on the plain files of a
 * folder and leave its subfolders alone.
 */
public class ImageCache {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** The cache folder, ending with a separator. */
	private String cacheDir;

	/** Decoded pictures by file path. */
	private final LruCache<String, Bitmap> memory;

	/** The context is not kept; the cache needs none. */
	public ImageCache(Context context) {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memory = new LruCache<String, Bitmap>(Math.max(maxKb, 1024)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	/**
	 * The file name of a key: the MD5 of its UTF-8 bytes in lower-case hex, so the same key
	 * always gives the same name and the name is safe in a URL path. Null gives null.
	 */
	public static String getFileName(String key) {
		if (key == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			char[] name = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				name[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				name[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(name);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Uses the folder (made if missing) for the calls that follow. */
	public void setCacheDir(String dir) {
		if (dir != null && !dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		cacheDir = dir;
		if (dir != null) {
			File folder = new File(dir);
			if (!folder.isDirectory() && !folder.mkdirs()) {
				Logger.debug("ImageCache: cannot make " + dir);
			}
		}
	}

	/** The cache folder, ending with a separator; null before setCacheDir. */
	public String getCacheDir() {
		return cacheDir;
	}

	/** Writes the picture to the cache folder under the key and keeps it in memory. */
	public void saveBitmap(String key, Bitmap bitmap) {
		if (key == null || bitmap == null || cacheDir == null) {
			return;
		}
		File file = new File(cacheDir + getFileName(key));
		Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try {
			BitmapUtils.write(file, bitmap, format);
			memory.put(file.getAbsolutePath(), bitmap);
		} catch (IOException e) {
			Logger.debug("ImageCache: cannot write " + file + ": " + e);
		}
	}

	/** The picture stored under the key in the cache folder, or null. */
	public Bitmap getBitmap(String key) {
		if (key == null || cacheDir == null) {
			return null;
		}
		File file = new File(cacheDir + getFileName(key));
		String path = file.getAbsolutePath();
		Bitmap bitmap = memory.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		if (!file.isFile()) {
			return null;
		}
		try {
			bitmap = BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			Logger.debug("ImageCache: out of memory decoding " + path);
			memory.evictAll();
			return null;
		}
		if (bitmap != null) {
			memory.put(path, bitmap);
		}
		return bitmap;
	}

	/** Shows the picture stored under the key; false (and the view unchanged) when there is none. */
	public boolean loadImage(String key, ImageView view) {
		Bitmap bitmap = getBitmap(key);
		if (bitmap == null || view == null) {
			return false;
		}
		view.setImageBitmap(bitmap);
		return true;
	}

	/** Deletes the file of that name (used as it is, e.g. a voice recording) in the cache folder. */
	public void deleteFile(String name) {
		if (name == null || cacheDir == null) {
			return;
		}
		File file = new File(cacheDir + name);
		memory.remove(file.getAbsolutePath());
		if (file.isFile() && !file.delete()) {
			Logger.debug("ImageCache: cannot delete " + file);
		}
	}

	/** Drops the pictures held in memory; the files stay. */
	public void release() {
		memory.evictAll();
	}

	/**
	 * Deletes the plain files in the folder. Subfolders and their contents stay, so clearing
	 * Event.ROOT_DIR removes its loose files (crop and camera output) and keeps the caches below.
	 */
	public static void clearDirectory(String dir) {
		if (dir == null) {
			return;
		}
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && !file.delete()) {
				Logger.debug("ImageCache: cannot delete " + file);
			}
		}
	}

	/**
	 * Copies the plain files of one folder into another (made if missing), replacing files of
	 * the same name. Subfolders are not copied.
	 */
	public static void copyDirectory(String fromDir, String toDir) {
		if (fromDir == null || toDir == null) {
			return;
		}
		File[] files = new File(fromDir).listFiles();
		if (files == null) {
			return;
		}
		File target = new File(toDir);
		if (!target.isDirectory() && !target.mkdirs()) {
			Logger.debug("ImageCache: cannot make " + toDir);
			return;
		}
		for (File file : files) {
			if (!file.isFile()) {
				continue;
			}
			try {
				copyFile(file, new File(target, file.getName()));
			} catch (IOException e) {
				Logger.debug("ImageCache: cannot copy " + file + ": " + e);
			}
		}
	}

	private static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
