/*
 * Shows one swipeable tab page per subject held by SubjectManager, each page an
 * AnalyseReportFragment. initViews finds the views and builds MyPagerAdapter, which reads the
 * subject list once and creates every fragment up front. onStart attaches that adapter to the
 * ViewPager and binds the tab strip the first time only. A missing network only raises a toast;
 * the pages are built either way. showLoading and hideLoading share one lazily created dialog.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.fragment.AnalyseReportFragment;
import com.pridevio.fragment.BaseFragment;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.DialogUtils;
import com.pridevio.view.PagerSlidingTabStripForAnalyseReport;

import java.util.ArrayList;
import java.util.List;

public class AnalyseReportSubjectsActivity extends BaseActivity {
	private PagerSlidingTabStripForAnalyseReport tabStrip;
	private ViewPager viewPager;
	private MyPagerAdapter pagerAdapter;
	private TextView titleView;
	private TextView backButton;
	private Activity activity;
	/**
	 * Built by showLoading on first use and set back to null by hideLoading, so the next
	 * showLoading creates a fresh dialog.
	 */
	private Dialog loadingDialog;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start time in milliseconds, used to log how long layout, view setup and the network
		// check take together.
		long start = System.currentTimeMillis();
		setContentView(R.layout.activity_analyse_report_subjects);
		this.initViews();
		// Only warns with a toast; it does not stop the pages from being built.
		this.checkNetwork();
		Logger.debug("--AnalyseReportSubjectsActivity---onCreate--time=" + (System.currentTimeMillis() - start));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
		}
	}

	@Override
	public void onResult(int what, ApiRequest request) {
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initViews() {
		findViewById(R.id.include).setBackgroundColor(getResources().getColor(R.color.analyse_report_dark));
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("分析报告");
		titleView.setTextColor(Color.WHITE);
		backButton=(TextView)findViewById(R.id.btn_back);
        Drawable drawable=this.getResources().getDrawable(R.drawable.calendar_month_left);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.topic_tab_pager);
		// Keeps pages up to eight positions from the current one alive, so switching between a few
		// subjects does not recreate their fragments.
		viewPager.setOffscreenPageLimit(8);
		Logger.debug("--AnalyseReportSubjectsActivity---initView--setCurrentItem---topicViewPager=" + viewPager.getOffscreenPageLimit());
		tabStrip = (PagerSlidingTabStripForAnalyseReport) findViewById(R.id.tabstrip);
		// The adapter is only built here; attaching it waits for onStart.
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
	}
	
	 public void showLoading() {
		 if (null == loadingDialog) {
			 loadingDialog = DialogUtils.createLoadingDialog(this);
         }

         loadingDialog.show();
	 }

	@Override
	protected void onStart() {
		super.onStart();
		// Only the first onStart attaches; returning to this screen keeps the existing adapter and
		// tab strip binding instead of rebuilding them.
		if (viewPager.getAdapter() == null) {
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
		}
	}
	
	public void hideLoading() {
        // Dismisses only a dialog that is currently showing, then drops it.
        if (null != loadingDialog && loadingDialog.isShowing()) {
        	loadingDialog.dismiss();
        	loadingDialog = null;
        }
    }
	
	@Override
	public void checkNetwork(){
		if (!NetworkUtils.isNetworkAvailable(AnalyseReportSubjectsActivity.this)) {
			Toast.makeText(this, this.getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * TITLES and fragments are filled in the same order, so position i gives both the tab title
	 * and the page for the i-th subject.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private String TITLES[] = null;
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			List<SubjectInfo> infos  = SubjectManager.getInstance().getSubjects();
			Logger.debug("--AnalyseReportSubjectsActivity---initView--MyPagerAdapter---infos=" + infos);
			List<SubjectInfo> tempList = new ArrayList<SubjectInfo>();
			// A null or empty subject list gives an empty title array, so the pager has zero pages
			// and no fragments are made.
			if ((infos != null) && (infos.size() > 0)) {
				TITLES = new String[infos.size()];
				for (int i = 0; i < infos.size(); i++) {
					SubjectInfo info = infos.get(i);
					TITLES[i] = info.subjectName;
					tempList.add(info);
				}				
			} else {
				TITLES = new String[0];
			}
			Logger.debug("--AnalyseReportSubjectsActivity------TITLES=" + TITLES.length);
			// Each fragment gets the SubjectInfo at its position under "subject_info" and its
			// position under "index"; for three subjects that is indexes 0, 1 and 2.
			for (int i = 0; i < TITLES.length; i++) {
				AnalyseReportFragment f = AnalyseReportFragment.newInstance(i);
				Bundle bundle = new Bundle();
				bundle.putSerializable("subject_info", tempList.get(i));
				bundle.putInt("index", i);				
				f.setArguments(bundle);
				fragments.add(f);
			}
		}
		
		public List<BaseFragment> getFragments () {
			return fragments;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Valid only for 0 <= position < getCount(); the pager asks only within that range.
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}
}
