/*
 * Set a password: shown when the account has none yet (extra "notifyType" 1, from SplashActivity
 * and from LoginActivity's result 325).
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;

/**
 * A logged-in user types the new password twice; it is checked like at registration and handed
 * to SelectGradeActivity (UPDATE_TYPE_PASSWORD), which saves it with the grade, logs in to IM and
 * opens the main screen. Without a logged-in user (a password login refused with 325) the screen
 * only says how to go on: log in with the phone and an SMS code first.
 */
public class PasswordActivity extends BaseActivity {

	public static final String EXTRA_NOTIFY_TYPE = "notifyType";
	/** The account has no password yet. */
	public static final int NOTIFY_NO_PASSWORD = 1;

	private TextView tipsView;
	private EditText passwordEdit;
	private EditText repeatEdit;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		initViews();
		checkNetwork();
	}

	@Override
	public void initViews() {
		TextView titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.text_complete_password);
		TextView backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		tipsView = (TextView) findViewById(R.id.password_tips);
		passwordEdit = (EditText) findViewById(R.id.new_password);
		repeatEdit = (EditText) findViewById(R.id.confirm_password);
		findViewById(R.id.btn_submit_password).setOnClickListener(this);
	}

	@Override
	public void checkNetwork() {
		userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		int notifyType = getIntent().getIntExtra(EXTRA_NOTIFY_TYPE, 0);
		if (userInfo == null) {
			tipsView.setText(R.string.password_login_by_code_first);
			passwordEdit.setVisibility(View.GONE);
			repeatEdit.setVisibility(View.GONE);
		} else if (notifyType == NOTIFY_NO_PASSWORD) {
			tipsView.setText(R.string.password_not_set_tips);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit_password:
			if (userInfo == null) {
				finish();
				break;
			}
			String password = passwordEdit.getText().toString();
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, getString(R.string.password_empty_toast), Toast.LENGTH_SHORT).show();
			} else if (password.length() < 6) {
				Toast.makeText(this, "密码太简单！", Toast.LENGTH_SHORT).show();
			} else if (!password.matches("^[a-zA-Z0-9! @ # $ % ?_+^_=-]{6,16}$")) {
				Toast.makeText(this, "密码包含非法字符！", Toast.LENGTH_SHORT).show();
			} else if (!password.equals(repeatEdit.getText().toString())) {
				Toast.makeText(this, getString(R.string.password_not_same_toast), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, SelectGradeActivity.class);
				intent.putExtra(SelectGradeActivity.EXTRA_UPDATE_TYPE, SelectGradeActivity.UPDATE_TYPE_PASSWORD);
				intent.putExtra("password", password);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	@Override
	public void onResult(int event, ApiRequest request) {
	}
}
