/*
 * Pages of the guide: a PagerAdapter over ready-made page views.
 */
package com.pridevio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pridevio.cuotiben.R;

import java.util.List;

/**
 * Shows the given views as pages. A page's R.id.btn_guide_next button is tagged with the index of
 * the page after it and reports its clicks to the listener (the index after the last page means
 * "enter").
 */
public class CustomViewPagerAdapter extends PagerAdapter {

	private final List<View> views;
	private final View.OnClickListener listener;

	public CustomViewPagerAdapter(List<View> views, View.OnClickListener listener) {
		this.views = views;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = views.get(position);
		View next = page.findViewById(R.id.btn_guide_next);
		if (next != null) {
			next.setTag(position + 1);
			next.setOnClickListener(listener);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
