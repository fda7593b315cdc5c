// Source of the pages of a paged topic view: count, ids, a fresh view and the item of a page.
package com.pridevio.view;

import android.view.View;

import com.pridevio.common.BaseInfo;

/**
 * Supplies pages by position, the way an adapter does, for a screen that keeps its own pages
 * (TopicViewActivityNew over TopicAdapter).
 */
public interface ItemSource {

	int getCount();

	long getItemId(int position);

	/** Builds a new view for the page at position. */
	View getView(int position);

	BaseInfo getItemInfo(int position);
}
