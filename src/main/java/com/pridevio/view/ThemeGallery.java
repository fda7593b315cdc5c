// The gift gallery: a Gallery that moves one picture per fling.
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery whose fling moves to the next or previous item only, so each fling selects exactly
 * one neighbour.
 */
@SuppressWarnings("deprecation")
public class ThemeGallery extends Gallery {

	public ThemeGallery(Context context) {
		super(context);
	}

	public ThemeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemeGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		// A fling to the right shows the previous item, to the left the next one.
		int keyCode = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
