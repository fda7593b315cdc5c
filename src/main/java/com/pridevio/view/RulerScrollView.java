// Vertical scroll view of the grade ruler; reports how far it has scrolled.
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its RulerScrollListener the vertical scroll distance in pixels on every
 * scroll change.
 */
public class RulerScrollView extends ScrollView {

	private RulerScrollListener rulerScrollListener;

	public RulerScrollView(Context context) {
		super(context);
	}

	public RulerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RulerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRulerScrollListener(RulerScrollListener listener) {
		this.rulerScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (rulerScrollListener != null) {
			rulerScrollListener.onScrollChanged(t);
		}
	}

	public interface RulerScrollListener {
		/** scrollDistance is the vertical scroll offset in pixels. */
		void onScrollChanged(int scrollDistance);
	}
}
