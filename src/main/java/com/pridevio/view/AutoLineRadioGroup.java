// A RadioGroup that wraps its children into lines (knowledge point and tag chips).
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioGroup;

/**
 * Keeps RadioGroup's single choice among RadioButton children and lays all children out in
 * wrapped lines as wide as the group.
 */
public class AutoLineRadioGroup extends RadioGroup {

	private final int gap;

	public AutoLineRadioGroup(Context context) {
		this(context, null);
	}

	public AutoLineRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = FlowLayoutHelper.measure(this, widthMeasureSpec, heightMeasureSpec, 0, gap);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		FlowLayoutHelper.layout(this, r - l, 0, gap);
	}
}
