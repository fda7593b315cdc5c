/*
 * First-run guide that shows four inflated page layouts in a ViewPager. Clicked views carry a page
 * index tag. onClick jumps to that page, or, when the index equals the page count, clears the
 * first-launch flag, opens MainActivity and closes the guide. The page-change callbacks and
 * initViews are empty.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.pridevio.adapter.CustomViewPagerAdapter;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;
import com.pridevio.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页，进入图片
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private CustomViewPagerAdapter pagerAdapter;
	private List<View> pageViews;
	private int currentPage;// 当前页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);

		pageViews = new ArrayList();
		
		
		LayoutInflater lf = LayoutInflater.from(this);
		pageViews = new ArrayList();
		pageViews.add(lf.inflate(R.layout.what_new_one, null));
		pageViews.add(lf.inflate(R.layout.what_new_two, null));
		pageViews.add(lf.inflate(R.layout.what_new_three, null));
		pageViews.add(lf.inflate(R.layout.what_new_four, null));
		
		viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		pagerAdapter = new CustomViewPagerAdapter(pageViews, this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);// 设置翻页监听器

	}

	private void goToPage(int pageNo) {
		// Indexes outside 0 to size - 1 are ignored.
		if (pageNo >= 0 && pageNo < pageViews.size()) {
			viewPager.setCurrentItem(pageNo);
		}
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void checkNetwork() {
		
	}

	@Override
	public void onClick(View v) {
		// Expects the clicked view to carry an Integer page index as its tag. An untagged view
		// fails on unboxing. The index after the last page enters the app.
		int position = (Integer) v.getTag();
		// With four pages, tags 0 to 3 switch pages and only tag 4, one past the last page, ends
		// the guide.
		if (position == pageViews.size()) {
			cache.clearFirstLaunch();
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		goToPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}
	
	@Override
	public void onResult(int resultCode, ApiRequest request) {
		
	}
}
