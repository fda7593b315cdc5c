/*
 * Base of the screens that load their data themselves (the activity twin of BasicFragment): a
 * progress bar found under R.id.progress and Umeng page statistics.
 */
package com.pridevio.activity;

import android.support.v4.app.FragmentActivity;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.pridevio.cuotiben.R;

/**
 * Subclasses set their layout and call initData() themselves.
 */
public abstract class BasicActivity extends FragmentActivity {

	private ProgressBar progressBar;

	public abstract void initData();

	/** The layout's R.id.progress, or null when it has none. */
	protected ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = (ProgressBar) findViewById(R.id.progress);
		}
		return progressBar;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
