/*
 * Callback with no arguments, invoked to signal that an operation completed.
 */
package com.pridevio.common;

public interface CompletionListener {
	public void onCompleted();
}
