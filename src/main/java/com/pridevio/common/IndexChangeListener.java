/*
 * Callback that receives the new position after an index change.
 */
package com.pridevio.common;

public interface IndexChangeListener extends Marker {
	
	public void onIndexChanged(int index);
}
