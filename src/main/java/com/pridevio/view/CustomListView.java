// A ListView that measures to the full height of its rows, for lists inside scrolling pages.
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Shows every row at once instead of scrolling, so it can sit inside a ScrollView or another
 * list's row.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST size lets ListView measure all rows for its height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
