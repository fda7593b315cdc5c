// A LinearLayout that wraps its children into lines (tag chips), as wide as the parent allows.
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Lays children out in wrapped lines instead of one row. With setParentWidth, a line is at most
 * the parent width minus the reserved width, both in pixels.
 */
public class AutoLineLinearLayout extends android.widget.LinearLayout {

	private int parentWidth;
	private int reservedWidth;
	private final int gap;

	public AutoLineLinearLayout(Context context) {
		this(context, null);
	}

	public AutoLineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	public void setParentWidth(int parentWidth) {
		this.parentWidth = parentWidth;
		requestLayout();
	}

	public void setReservedWidth(int reservedWidth) {
		this.reservedWidth = reservedWidth;
		requestLayout();
	}

	private int maxLineWidth() {
		return parentWidth > 0 ? parentWidth - reservedWidth : 0;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = FlowLayoutHelper.measure(this, widthMeasureSpec, heightMeasureSpec, maxLineWidth(), gap);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		FlowLayoutHelper.layout(this, r - l, maxLineWidth(), gap);
	}
}
