/*
 * The "成长圈" QQ group: how to join it.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;

/**
 * A static page (GiftFragment's 成长圈QQ群 entry); back closes it.
 */
public class CthQQActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cth_qq);
		initViews();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(R.string.cth_qq_title);
		findViewById(R.id.btn_back).setOnClickListener(this);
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
	public void onResult(int status, ApiRequest request) {
	}
}
