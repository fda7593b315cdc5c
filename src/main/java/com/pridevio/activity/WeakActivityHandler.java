/*
 * A main-thread Handler that holds its screen (or other owner) only weakly, so queued messages
 * do not keep a closed screen alive.
 */
package com.pridevio.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands each message to handleActivityMessage together with the owner, while the owner is still
 * reachable; messages that arrive after it has gone are dropped.
 */
public abstract class WeakActivityHandler<T> extends Handler {

	private final WeakReference<T> owner;

	public WeakActivityHandler(T owner) {
		super(Looper.getMainLooper());
		this.owner = new WeakReference<T>(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		T target = owner.get();
		if (target != null) {
			handleActivityMessage(target, msg);
		}
	}

	protected abstract void handleActivityMessage(T owner, Message msg);
}
