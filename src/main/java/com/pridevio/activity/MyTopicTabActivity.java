/*
 * My topics by subject: one tab per subject of the user (a SubjectChineseFragment each), opened
 * on the subject given as extra "subjectInfo".
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.SubjectChineseFragment;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MyTopicTabActivity extends BaseActivity {

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Tab order; fragments runs parallel to it, so index i in both lists is the same subject.
	 */
	private List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
	private List<SubjectChineseFragment> fragments = new ArrayList<SubjectChineseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_topic_tab_layout);
		initViews();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, getString(R.string.my_wrong_topic), 0);

		SubjectInfo current = (SubjectInfo) getIntent().getSerializableExtra("subjectInfo");
		List<SubjectInfo> saved = SubjectManager.getInstance().getSubjects();
		if (saved != null) {
			// The manager's subjects are copied into this list, so adding the current subject
			// below leaves SubjectManager's list unchanged.
			subjects.addAll(saved);
		}
		int start = -1;
		// Matches on subjectType only, and the last match wins.
		for (int i = 0; current != null && i < subjects.size(); i++) {
			if (current.subjectType != null && current.subjectType.equals(subjects.get(i).subjectType)) {
				start = i;
			}
		}
		// A subject that is not in the user's list still gets its own tab.
		if (current != null && start < 0) {
			// With three saved subjects and an unknown current one, this adds a fourth tab and
			// start becomes 3.
			subjects.add(current);
			start = subjects.size() - 1;
		}
		for (int i = 0; i < subjects.size(); i++) {
			// Each fragment gets its tab index and, in its arguments, its SubjectInfo as
			// "subjectInfo".
			SubjectChineseFragment fragment = SubjectChineseFragment.newInstance(i);
			Bundle args = new Bundle();
			args.putSerializable("subjectInfo", subjects.get(i));
			fragment.setArguments(args);
			fragments.add(fragment);
		}

		viewPager = (ViewPager) findViewById(R.id.topic_tab_pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
		viewPager.setAdapter(new SubjectPagerAdapter(getSupportFragmentManager()));
		tabStrip.setViewPager(viewPager);
		// With no current subject start is -1, so the first tab opens.
		viewPager.setCurrentItem(Math.max(start, 0));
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

	/**
	 * Serves the fragments and titles from the two parallel lists, which are both filled before
	 * the adapter is set.
	 */
	private class SubjectPagerAdapter extends FragmentPagerAdapter {

		SubjectPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The tab title is the subject's name.
			return subjects.get(position).subjectName;
		}
	}
}
