// A RecyclerView divider drawn between rows (vertical lists) or columns (horizontal lists).
package com.pridevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Uses the theme's android:listDivider, or a 1px light gray line when the theme has none.
 * orientation is 1 (vertical list, lines between rows) or 0 (horizontal list, lines between
 * columns), as in LinearLayoutManager.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

	private static final int VERTICAL = 1;

	private Drawable divider;
	private final int orientation;

	public ListDividerDecoration(Context context, int orientation) {
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
		Drawable themeDivider = a.getDrawable(0);
		a.recycle();
		this.divider = themeDivider != null ? themeDivider : new ColorDrawable(0xFFDDDDDD);
		this.orientation = orientation;
	}

	/** Draws this drawable instead of the theme's divider. */
	public void setDivider(Drawable divider) {
		this.divider = divider;
	}

	private int thickness() {
		int size = orientation == VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
		return size > 0 ? size : 1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == VERTICAL) {
			outRect.set(0, 0, 0, thickness());
		} else {
			outRect.set(0, 0, thickness(), 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int size = thickness();
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (orientation == VERTICAL) {
				int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
				divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
			} else {
				int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
				divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
			}
			divider.draw(c);
		}
	}
}
