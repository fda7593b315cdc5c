/*
 * Callback that reports a toggle change as a single overtime flag.
 */
package com.pridevio.common;

public interface ToggleListener {
	public void onToggled(boolean overtime);
}
