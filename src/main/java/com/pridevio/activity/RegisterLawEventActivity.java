/*
 * Shows the registration agreement screen opened from the register form: a titled page with a back
 * button that finishes it and a content view for the text.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;

public class RegisterLawEventActivity extends BaseActivity {

	private TextView titleView;
	private TextView backButton;
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_law_event_activity);
		initViews();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener; any other id falls through.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int action, ApiRequest request) {
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.law_event_title);
		titleView.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		// Only looked up here; no text is set on it in this class.
		contentView = (TextView) findViewById(R.id.law_event_content);
	}

	@Override
	public void checkNetwork() {
	}
}
