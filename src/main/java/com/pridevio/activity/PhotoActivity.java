/*
 * Shows the picked pictures (PictureSelectorState.bitmaps) one page each, starting at the index
 * in extra "ID". Opened from the picture grids of PublishedActivity and WishDetailActivity.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.picture.selector.PictureSelectorState;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;

public class PhotoActivity extends BaseActivity {

	private TextView titleView;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		initViews();
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		CommonUtils.initTitleBar(this, this, null, 0);
		pager = (ViewPager) findViewById(R.id.photo_pager);
		pager.setAdapter(new PhotoPagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		// The start page is clamped into the list. With 3 pictures, an ID of 5 or -1 becomes 0.
		int index = getIntent().getIntExtra("ID", 0);
		if (index < 0 || index >= PictureSelectorState.bitmaps.size()) {
			index = 0;
		}
		// Jumps without a scroll animation. The page listener may not be called when the start
		// page is already current (index 0), so the title is set by hand right after.
		pager.setCurrentItem(index, false);
		showPosition(index);
	}

	/** The title shows "n/total". */
	private void showPosition(int position) {
		int total = PictureSelectorState.bitmaps.size();
		// Positions start at 0, so the second of 4 pictures reads "2/4". An empty list shows
		// "0/0".
		titleView.setText(total == 0 ? "0/0" : (position + 1) + "/" + total);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void onResult(int event, ApiRequest request) {
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The pages read the shared bitmap list directly, so its size and order decide the
			// pages.
			return PictureSelectorState.bitmaps.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page's view itself as the key, so identity decides which
			// view belongs to a page.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(PhotoActivity.this);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setImageBitmap(PictureSelectorState.bitmaps.get(position));
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages the pager lets go are removed from the container, and instantiateItem builds
			// them again when they return.
			container.removeView((View) object);
		}
	}
}
