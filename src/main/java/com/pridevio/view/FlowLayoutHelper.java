// Measuring and placing children in wrapped lines, shared by the AutoLine flow layouts.
package com.pridevio.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Children go left to right; one that does not fit in the rest of the line starts a new line.
 * Lines and children are spaced by the given gap. A maximum line width of 0 or less means the
 * width the parent offers.
 */
final class FlowLayoutHelper {

	private FlowLayoutHelper() {
	}

	/**
	 * Measures the children and returns the group's {width, height}, resolved against the specs.
	 */
	static int[] measure(ViewGroup group, int widthMeasureSpec, int heightMeasureSpec, int maxLineWidth, int gap) {
		int paddingH = group.getPaddingLeft() + group.getPaddingRight();
		int paddingV = group.getPaddingTop() + group.getPaddingBottom();
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int available = lineWidth(widthMode == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize,
				paddingH, maxLineWidth);
		int childWidthSpec = View.MeasureSpec.makeMeasureSpec(
				available == Integer.MAX_VALUE ? 0 : available,
				available == Integer.MAX_VALUE ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.AT_MOST);
		int childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		int x = 0;
		int lineHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int[] m = margins(lp);
			child.measure(ViewGroup.getChildMeasureSpec(childWidthSpec, m[0] + m[2], lp.width),
					ViewGroup.getChildMeasureSpec(childHeightSpec, m[1] + m[3], lp.height));
			int w = child.getMeasuredWidth() + m[0] + m[2];
			int h = child.getMeasuredHeight() + m[1] + m[3];
			if (x > 0 && x + gap + w > available) {
				height += lineHeight + gap;
				x = 0;
				lineHeight = 0;
			}
			x += (x > 0 ? gap : 0) + w;
			lineHeight = Math.max(lineHeight, h);
			widest = Math.max(widest, x);
		}
		height += lineHeight;
		int width = widthMode == View.MeasureSpec.EXACTLY ? widthSize
				: View.resolveSize(widest + paddingH, widthMeasureSpec);
		return new int[]{width, View.resolveSize(height + paddingV, heightMeasureSpec)};
	}

	/** Places the measured children in the group's width (right minus left). */
	static void layout(ViewGroup group, int width, int maxLineWidth, int gap) {
		int available = lineWidth(width, group.getPaddingLeft() + group.getPaddingRight(), maxLineWidth);
		int left = group.getPaddingLeft();
		int x = 0;
		int y = group.getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int[] m = margins(child.getLayoutParams());
			int w = child.getMeasuredWidth() + m[0] + m[2];
			int h = child.getMeasuredHeight() + m[1] + m[3];
			if (x > 0 && x + gap + w > available) {
				y += lineHeight + gap;
				x = 0;
				lineHeight = 0;
			}
			if (x > 0) {
				x += gap;
			}
			int childLeft = left + x + m[0];
			int childTop = y + m[1];
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	private static int lineWidth(int width, int padding, int maxLineWidth) {
		int available = width == Integer.MAX_VALUE ? width : Math.max(0, width - padding);
		if (maxLineWidth > 0) {
			available = Math.min(available, maxLineWidth);
		}
		return available;
	}

	/** {left, top, right, bottom} margins, zero for plain layout params. */
	private static int[] margins(ViewGroup.LayoutParams lp) {
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			return new int[]{mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin};
		}
		return new int[4];
	}
}
