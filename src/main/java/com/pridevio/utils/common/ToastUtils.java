package com.pridevio.utils.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridevio.activity.ClientApplication;

/**
 * Short toasts through the application context, from any thread.
 */
public class ToastUtils {

	/** Shows the text; empty text shows nothing. */
	public static void show(final String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ClientApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ClientApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
