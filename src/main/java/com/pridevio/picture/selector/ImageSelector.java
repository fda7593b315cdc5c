/*
 * Loads the picker's thumbnails: decodes pictures scaled down on two worker threads, keeps them
 * in memory and shows each in its ImageView on the main thread.
 */
package com.pridevio.picture.selector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSelector {

	private static ImageSelector instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService pool = Executors.newFixedThreadPool(2);
	private final LruCache<String, Bitmap> memory;
	/** Side of a thumbnail in pixels: a third of the screen width, set by init. */
	private int thumbSize = 200;

	private ImageSelector() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memory = new LruCache<String, Bitmap>(Math.max(maxKb, 1024)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	public static synchronized ImageSelector getInstance() {
		if (instance == null) {
			instance = new ImageSelector();
		}
		return instance;
	}

	/** Sizes the thumbnails for a three-column grid on this screen. */
	public void init(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		if (width > 0) {
			thumbSize = Math.max(1, width / 3);
		}
	}

	/**
	 * Shows the thumbnail of the picture in the view. The view is tagged with the path, so a
	 * recycled view shows only the picture asked for last.
	 */
	public void loadImage(final String path, final ImageView view) {
		view.setTag(path);
		Bitmap cached = path == null ? null : memory.get(path);
		if (cached != null || path == null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageBitmap(null);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				if (bitmap == null) {
					return;
				}
				memory.put(path, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= thumbSize && options.outHeight / (sample * 2) >= thumbSize) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			memory.evictAll();
			return null;
		}
	}
}
