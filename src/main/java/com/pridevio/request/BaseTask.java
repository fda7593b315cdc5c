package com.pridevio.request;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds a request's listener and hands it each result on the main thread, so screens can touch
 * their views in onResult.
 */
public class BaseTask {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private TaskListener listener;

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public TaskListener getListener() {
		return listener;
	}

	public void notifyResult(final int event, final ApiRequest request) {
		final TaskListener target = listener;
		if (target == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			target.onResult(event, request);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					target.onResult(event, request);
				}
			});
		}
	}
}
