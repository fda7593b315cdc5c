/*
 * One kind of news (from HallActivity: 兴趣部落 or 学神攻略) under its title.
 */
package com.pridevio.activity.news;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.activity.BaseActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.NewsFragment;
import com.pridevio.request.ApiRequest;

/**
 * Extras "title" (String) and "type" (int); the list is a NewsFragment of that type.
 */
public class NewsListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		initViews();
		if (savedInstanceState == null) {
			NewsFragment fragment = new NewsFragment();
			Bundle args = new Bundle();
			args.putInt(NewsFragment.ARG_TYPE, getIntent().getIntExtra("type", 0));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.news_list_container, fragment).commit();
		}
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onResult(int status, ApiRequest request) {
	}
}
