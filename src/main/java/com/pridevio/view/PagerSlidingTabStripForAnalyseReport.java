// The subject tabs of the analysis report: PagerSlidingTabStrip in the report's orange.
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Same tabs as PagerSlidingTabStrip, with the current subject and its underline in orange.
 */
public class PagerSlidingTabStripForAnalyseReport extends PagerSlidingTabStrip {

	public PagerSlidingTabStripForAnalyseReport(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStripForAnalyseReport(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicatorColor = 0xFFF5A623;
		selectedTextColor = 0xFFF5A623;
		textColor = 0xFF555555;
	}
}
