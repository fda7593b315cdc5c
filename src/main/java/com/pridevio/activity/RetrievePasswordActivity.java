/*
 * A three-step password reset screen with three containers, only one shown at a time. The single
 * next button acts according to which container is visible: it sends the username, then the phone
 * number and SMS code, then the new password. Each step dispatches a RetrievePasswordRequest
 * tagged with its step number. Replies reach onResult, which posts the code to the handler, and
 * the handler either moves to the next container or shows a toast. The verification-code button
 * sends an SMS request and starts a 60-second countdown driven by the same handler.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.net.request.RetrievePasswordRequest;
import com.pridevio.request.SmsCodeRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.ComboBox;

public class RetrievePasswordActivity extends BaseActivity {

	private LinearLayout retrieveContainer, nextContainer, completeContainer,
			usernameContainer, phoneNumberContainer, verifyCodeContainer,
			newPasswordContainer, confirmPasswordContainer;
	private EditText userName, phoneNumber, verificationCode, newPassword,
			confirmPassword;
	private Button verificationCodeButton, nextButton;
	private ComboBox retrieveMode;
	/**
	 * Seconds left before another code may be requested; 0 means the button is idle, and
	 * startCountdown only acts at 0 or below.
	 */
	private int countdown = 0;
	/**
	 * Set when steps 1 and 2 are sent, so step 3 sends these stored values rather than whatever
	 * the fields hold then.
	 */
	private String savedUsername, savedPhoneNumber;
	private String[] retrieveModes = { "已验证的手机", "已激活的邮箱" };
	/**
	 * Handles the result codes forwarded by onResult: 129 and 132 switch the visible container
	 * (132 also relabels the next button), 133 returns RESULT_OK and closes the screen, and the
	 * rest show a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 129:
				retrieveContainer.setVisibility(View.GONE);
				nextContainer.setVisibility(View.VISIBLE);
				break;
			case 130:
				Toast.makeText(RetrievePasswordActivity.this, "用户名不存在，请确认!",
						Toast.LENGTH_SHORT).show();
				break;
			case 131:
				Toast.makeText(RetrievePasswordActivity.this, "手机号不匹配，请确认!",
						Toast.LENGTH_SHORT).show();
				break;
			case 132:
				retrieveContainer.setVisibility(View.GONE);
				nextContainer.setVisibility(View.GONE);
				completeContainer.setVisibility(View.VISIBLE);
				nextButton.setText(R.string.btn_confirm);
				break;
			case 133:
				Toast.makeText(RetrievePasswordActivity.this, "密码修改成功，请重新登陆!",
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				break;
			case 134:
				Toast.makeText(RetrievePasswordActivity.this, "密码修改失败，请重试!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Each run shows the current count and then decrements it, reposting itself one second later.
	 * Starting from 60, the button shows 60 down to 1, and the 61st run finds 0 and restores the
	 * idle colour and label.
	 */
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if (countdown == 0) {
				verificationCodeButton.setBackgroundColor(getResources()
						.getColor(R.color.half_white));
				verificationCodeButton.setText(getResources().getString(
						R.string.get_verify_code));
			} else {
				verificationCodeButton.setBackgroundColor(getResources()
						.getColor(R.color.gray));
				verificationCodeButton.setText(String.format(getResources()
						.getString(R.string.verify_code_sended_format),
						countdown--));
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_password_layout);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown post so the runnable does not touch the button after the
		// activity is gone.
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// All three fields are read on every click, although each branch uses only some of them.
		String phonenumber = phoneNumber.getText().toString(), username = userName
				.getText().toString(), verifycode = verificationCode.getText()
				.toString();
		switch (v.getId()) {
		case R.id.get_verification_code:
			if (!TextUtils.isEmpty(phonenumber)
					&& CommonUtils.isPhoneNumber(phonenumber))
				startCountdown(phonenumber);
			else
				CommonUtils.showError(getApplicationContext(),
						phoneNumberContainer);
			break;
		case R.id.retrieve_next:
			// isShown is true only if the container and all its ancestors are visible, so exactly
			// the step currently on screen is handled.
			if (retrieveContainer.isShown()) {
				if (!TextUtils.isEmpty(username)) {
					savedUsername = username;
					RetrievePasswordRequest request = new RetrievePasswordRequest(
							username);
					request.setStep(1);
					dispatchRequest(request, this);
				} else
					CommonUtils.showError(getApplicationContext(),
							usernameContainer);
			} else if (nextContainer.isShown()) {
				// The phone number is checked before the code, and only the first failing field's
				// container is flagged.
				if (TextUtils.isEmpty(phonenumber)
						|| !CommonUtils.isPhoneNumber(phonenumber))
					CommonUtils.showError(getApplicationContext(),
							phoneNumberContainer);
				else if (TextUtils.isEmpty(verifycode))
					CommonUtils.showError(getApplicationContext(),
							verifyCodeContainer);
				else {
					savedPhoneNumber = phonenumber;
					RetrievePasswordRequest request = new RetrievePasswordRequest(
							username, phonenumber, verifycode);
					request.setStep(2);
					dispatchRequest(request, this);
				}
			} else {
				// Final step: the new password must be non-empty, and so must the confirmation,
				// and they must match before step 3 is sent.
				String newPassword_str = newPassword.getText().toString();
				if (TextUtils.isEmpty(newPassword_str))
					CommonUtils.showError(getApplicationContext(),
							newPasswordContainer);
				else {
					String confirmPassword_str = confirmPassword.getText()
							.toString();
					if (TextUtils.isEmpty(confirmPassword_str))
						CommonUtils.showError(getApplicationContext(),
								confirmPasswordContainer);
					else {
						// A mismatch is flagged on the confirmation container, not on the
						// new-password one.
						if (!newPassword_str.equals(confirmPassword_str))
							CommonUtils.showError(getApplicationContext(),
									confirmPasswordContainer);
						else {
							RetrievePasswordRequest request = new RetrievePasswordRequest(
									savedUsername, savedPhoneNumber,
									newPassword_str);
							request.setStep(3);
							dispatchRequest(request, this);
						}
					}
				}
			}
			break;
		}
	}

	private void startCountdown(String phonenumber) {
		// Repeated taps during a running countdown are ignored, so only one SMS request and one
		// countdown chain exist at a time. The request is dispatched before the count is set to
		// 60.
		if (countdown <= 0) {
			sendVerifyCode(phonenumber);
			countdown = 60;
			handler.post(countdownTask);
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendVerifyCode(String phonenumber) {
		SmsCodeRequest request = new SmsCodeRequest(phonenumber);
		// Marks the SMS request with the type string passed to setType.
		request.setType("retrievePassword");
		dispatchRequest(request, this);
	}

	@Override
	public void onResult(int resultCode, ApiRequest request) {
		// Only codes 129 to 134 are forwarded, as empty messages to the handler; any other result
		// code is ignored.
		switch (resultCode) {
		case 129:
			handler.sendEmptyMessage(129);
			break;
		case 130:
			handler.sendEmptyMessage(130);
			break;
		case 131:
			handler.sendEmptyMessage(131);
			break;
		case 132:
			handler.sendEmptyMessage(132);
			break;
		case 133:
			handler.sendEmptyMessage(133);
			break;
		case 134:
			handler.sendEmptyMessage(134);
			break;
		}
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void initViews() {
		retrieveContainer = (LinearLayout) findViewById(R.id.retrieve_container);
		nextContainer = (LinearLayout) findViewById(R.id.retrieve_next_container);
		completeContainer = (LinearLayout) findViewById(R.id.retrieve_complete_container);
		usernameContainer = (LinearLayout) findViewById(R.id.username_container);
		phoneNumberContainer = (LinearLayout) findViewById(R.id.phonenumber_container);
		verifyCodeContainer = (LinearLayout) findViewById(R.id.verifycode_container);
		newPasswordContainer = (LinearLayout) findViewById(R.id.new_password_container);
		confirmPasswordContainer = (LinearLayout) findViewById(R.id.confirm_password_container);
		userName = (EditText) findViewById(R.id.user_name);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		verificationCode = (EditText) findViewById(R.id.verification_code);
		newPassword = (EditText) findViewById(R.id.new_password);
		confirmPassword = (EditText) findViewById(R.id.confirm_password);
		verificationCodeButton = (Button) findViewById(R.id.get_verification_code);
		verificationCodeButton.setOnClickListener(this);
		// The combo box gets both retrieve modes with the first preselected; onClick never reads
		// the selection.
		retrieveMode = (ComboBox) findViewById(R.id.retrieve_mode);
		retrieveMode.setItems(retrieveModes);
		retrieveMode.setSelectedText(retrieveModes[0]);
		nextButton = (Button) findViewById(R.id.retrieve_next);
		nextButton.setOnClickListener(this);
	}

}
