/*
 * Content of the main screen's tabs: an empty view, as the pages are fragments shown elsewhere.
 */
package com.pridevio.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Every tab gets a new zero-size view.
 */
public class DummyTabFactory implements TabHost.TabContentFactory {

	private final Context context;

	public DummyTabFactory(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		View view = new View(context);
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
	}
}
