/*
 * Results of the topic and micro course search by a knowledge point (extra "keyword"): two tabs,
 * the topics and the micro courses that carry it, each a TopicAndMicroCourseFragment.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.TopicAndMicroCourseFragment;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.PagerSlidingTabStrip;

public class SearchContentByKnowledgeActivity extends BaseActivity {

	private String keyword;
	/**
	 * Two pages, topics first and then micro courses. They are filled in initViews before the
	 * adapter that reads this array is set.
	 */
	private TopicAndMicroCourseFragment[] fragments = new TopicAndMicroCourseFragment[2];
	private String[] titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_content_by_knowledge);
		// Read before initViews, which uses it for the title and for both fragments' arguments.
		keyword = getIntent().getStringExtra("keyword");
		initViews();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, keyword, 0);

		// Tab titles follow the same order as fragments, index for index.
		titles = new String[] { getString(R.string.tab_topic), getString(R.string.tab_micro_course) };
		// The keyword is the fragments' knowledge point, looked for in all subjects.
		fragments[0] = newPage(TopicAndMicroCourseFragment.TYPE_TOPIC);
		fragments[1] = newPage(TopicAndMicroCourseFragment.TYPE_MICRO_COURSE);
		ViewPager viewPager = (ViewPager) findViewById(R.id.content_pager);
		// The tab strip is bound only after the adapter is set, so it can read the page count and
		// titles.
		viewPager.setAdapter(new ContentPagerAdapter(getSupportFragmentManager()));
		((PagerSlidingTabStrip) findViewById(R.id.tabstrip)).setViewPager(viewPager);
	}

	/**
	 * Both pages get the same subject and knowledge arguments and differ only in data type.
	 */
	private TopicAndMicroCourseFragment newPage(int dataType) {
		TopicAndMicroCourseFragment fragment = new TopicAndMicroCourseFragment();
		Bundle args = new Bundle();
		args.putString("subject", "全部");
		args.putString("knowledge", keyword);
		args.putInt(TopicAndMicroCourseFragment.DATA_TYPE, dataType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void onResult(int status, ApiRequest request) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	private class ContentPagerAdapter extends FragmentPagerAdapter {

		ContentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment. FragmentPagerAdapter keeps the fragments it has
			// added, so it asks for a page only when it does not already hold it.
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
