/*
 * Runs the registration form: it checks the username, phone number, SMS code and password, stores
 * them on a UserInfo as pupil or parent fields depending on the identity held by SubjectManager,
 * and dispatches a RegisterRequest while a loading dialog shows. Server results reach onResult,
 * which passes most codes to messageHandler, where the dialog is dismissed and a toast shown. The
 * code button starts a 60-second countdown run by countdownRunnable on the same handler, and
 * onDestroy removes it. On result 103 the grade's subjects are requested, the screen finishes and
 * the next activity opens.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.GradeInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.GradeSubjectsRequest;
import com.pridevio.request.RegisterRequest;
import com.pridevio.request.SmsCodeRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.VibrateUtils;

public class PupilRegisterActivity extends BaseActivity {

	private TextView freeUseView;
	private LinearLayout usernameContainer;
	private LinearLayout phoneContainer;
	private LinearLayout codeContainer;
	private LinearLayout passwordContainer;
	private EditText usernameInput;
	private EditText phoneInput;
	private EditText passwordInput;
	private EditText codeInput;
	private Button verifyCodeButton;
	private Button registerButton;
	/**
	 * Holds the form values that go into RegisterRequest; initViews ends up with a fresh UserInfo
	 * here, not the one read from the data manager.
	 */
	private UserInfo userInfo;
	private Dialog loadingDialog;
	private TextView lawView;

	/**
	 * Seconds left before another code can be requested; zero means the button is idle.
	 * requestVerifyCode sets it to 60 and countdownRunnable counts it down.
	 */
	private int countdownSeconds = 0;
	/**
	 * Receives the codes posted by onResult and dismisses the loading dialog for each handled one.
	 * Every code except 103 also shows a toast; 103 only closes the dialog because onResult
	 * handles that case itself.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 103: {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
				break;
			case 104: {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PupilRegisterActivity.this, "注册失败",
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 102: {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PupilRegisterActivity.this, "登录失败",
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 117:
			case 118: {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PupilRegisterActivity.this, "用户已存在",
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 123: {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PupilRegisterActivity.this, "验证码已失效",
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 124: {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PupilRegisterActivity.this, "验证码错误",
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 163:

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Only the password is cleared, so the other fields keep their values for a retry.
				passwordInput.setText("");
				Toast.makeText(PupilRegisterActivity.this,
						getString(R.string.login_time_out), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};
	private RelativeLayout registerContainer;
	private Animation shakeAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pupil_register_layout);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Removes a pending countdown step so the runnable does not touch the button after the
		// activity is destroyed.
		messageHandler.removeCallbacks(countdownRunnable);
		super.onDestroy();
	}

	/**
	 * 加载抖动动画效果
	 */
	private void loadShakeAnimation() {
		shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.shake);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_container:
			// Taps on the background container hide the keyboard, but only while the window's
			// softInputMode is 0.
			if (getWindow().getAttributes().softInputMode == 0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		case R.id.get_verification_code: {
			String phoneString = phoneInput.getText().toString();
			if (TextUtils.isEmpty(phoneString)) {
				Toast.makeText(PupilRegisterActivity.this, "手机号不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// Validity is judged by CommonUtils.isPhoneNumber; a code is requested only for a
				// number that passes.
				if (CommonUtils.isPhoneNumber(phoneString) == false) {
					Toast.makeText(
							PupilRegisterActivity.this,
							getResources().getString(R.string.phonenumber_error_toast),
							Toast.LENGTH_SHORT).show();
				} else {
					requestVerifyCode(phoneString);
				}
			}
		}
			break;
		case R.id.register: {
			// User type 1 (pupil) applies when no identity is chosen or the identity is "child".
			// Any other identity registers a parent (type 2).
			int userType = 0;
			String grade = SubjectManager.getInstance().getIdentity();
			if (TextUtils.isEmpty(grade) || "child".equals(grade)) {
				userType = 1;
			}

			String input;
			input = usernameInput.getText().toString();
			// An empty username shakes its row and vibrates without a toast, and the break leaves
			// the click handler before any request is made.
			if (TextUtils.isEmpty(input)) {
				if (1 == userType) {
					usernameContainer.startAnimation(shakeAnimation);
					VibrateUtils.vibrate(getApplicationContext());
					break;
				} else {
					usernameContainer.startAnimation(shakeAnimation);
					VibrateUtils.vibrate(getApplicationContext());
					break;
				}

			} else {
				// Allows only ASCII letters, digits, underscore and CJK characters from U+4E00 to
				// U+9FA5. For example, "a-b" fails the pattern, while "ab" passes it and then
				// fails the length check.
				if (!input
						.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]+")) {
					Toast.makeText(PupilRegisterActivity.this, "不规则的用户名！", Toast.LENGTH_SHORT)
							.show();
					usernameContainer.startAnimation(shakeAnimation);
					VibrateUtils.vibrate(getApplicationContext());
					break;
				} else if (input.length() < 3) {
					Toast.makeText(PupilRegisterActivity.this, "用户名不能少于3位！",
							Toast.LENGTH_SHORT).show();
					usernameContainer.startAnimation(shakeAnimation);
					VibrateUtils.vibrate(getApplicationContext());
					break;
				} else {
					// The value goes into the pupil or parent field that matches userType, so the
					// request carries the right set.
					if (1 == userType) {
						userInfo.pupilUsername = input;
					} else {
						userInfo.parentUsername = input;
					}
				}

			}

			// An empty or invalid phone number stops here; only the invalid case also shows a
			// toast.
			input = phoneInput.getText().toString();
			if (TextUtils.isEmpty(input)) {
				phoneContainer.startAnimation(shakeAnimation);
				VibrateUtils.vibrate(getApplicationContext());
				break;
			} else {
				if (CommonUtils.isPhoneNumber(input) == false) {
					phoneContainer.startAnimation(shakeAnimation);
					VibrateUtils.vibrate(getApplicationContext());
					Toast.makeText(
							PupilRegisterActivity.this,
							getResources().getString(
									R.string.phonenumber_error_toast),
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					if (1 == userType) {
						userInfo.pupilPhoneNumber = input;
					} else {
						userInfo.parentPhoneNumber = input;
					}
				}
			}

			// The code is kept in a local and later handed to RegisterRequest through
			// setVerifyCode; it is not stored on userInfo.
			input = codeInput.getText().toString();
			if (TextUtils.isEmpty(input)) {
				codeContainer.startAnimation(shakeAnimation);
				VibrateUtils.vibrate(getApplicationContext());
				break;
			}
			String verifyCode;
			verifyCode = input;

			input = passwordInput.getText().toString();
			if (TextUtils.isEmpty(input)) {
				passwordContainer.startAnimation(shakeAnimation);
				VibrateUtils.vibrate(getApplicationContext());
				break;
			} else {
				// Passwords must be 6 to 16 characters long, the same range as the pattern below.
				if (input.length() > 16) {
					Toast.makeText(PupilRegisterActivity.this, "密码太长！", Toast.LENGTH_SHORT)
							.show();
					break;
				} else if (input.length() < 6) {
					Toast.makeText(PupilRegisterActivity.this, "密码太简单！",
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					// Besides letters and digits, the class admits space and the characters ! @ #
					// $ % ? _ + ^ = -.
					if (!input
							.matches("^[a-zA-Z0-9! @ # $ % ?_+^_=-]{6,16}$")) {
						Toast.makeText(PupilRegisterActivity.this, "密码包含非法字符！",
								Toast.LENGTH_SHORT).show();
						break;
					} else {
						if (1 == userType) {
							userInfo.pupilPassword = input;
						} else {
							userInfo.parentPassword = input;
						}
						// This grade is read again in onResult 103 to find the subjects to
						// request.
						userInfo.grade = SubjectManager.getInstance()
								.getGrade();
					}
				}
			}

			// Each failed check breaks out above, so the dialog and the request only happen once
			// all four fields pass.
			loadingDialog = DialogUtils.createLoadingDialog(this);
			loadingDialog.show();
			// userType 1 registers a pupil; any other value sends type 2. The 100000 is passed to
			// RegisterRequest as it stands.
			if (1 == userType) {
				RegisterRequest registerRequest = new RegisterRequest(this,
						userInfo, 1, 100000);
				registerRequest.setVerifyCode(verifyCode);
				dispatchRequest(registerRequest, this);
			} else {
				RegisterRequest registerRequest = new RegisterRequest(this,
						userInfo, 2, 100000);
				registerRequest.setVerifyCode(verifyCode);
				dispatchRequest(registerRequest, this);
			}
		}
			break;
		case R.id.free_use:
			// Opens the main screen without registering and closes this one.
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case R.id.register_law_view:
			startActivity(new Intent(this,RegisterLawEventActivity.class));
			break;
		}
	}

	private void requestVerifyCode(String phonenumber) {
		// Clicks during a running countdown are ignored, so this path sends at most one SMS
		// request per countdown.
		if (countdownSeconds <= 0) {
			sendVerifyCodeRequest(phonenumber);
			countdownSeconds = 60;
			// post runs the runnable at once, so the button shows 60 before the first decrement.
			messageHandler.post(countdownRunnable);
		}
	}

	private void sendVerifyCodeRequest(String phonenumber) {
		SmsCodeRequest request = new SmsCodeRequest(phonenumber);
		// Tags the SMS request as a registration code.
		request.setType("register");
		dispatchRequest(request, this);
	}

	@Override
	public void initViews() {
		userInfo = ClientApplication.getInstance().getDataManager()
				.getUserInfo(this);
		usernameInput = (EditText) findViewById(R.id.user_name);
		codeInput = (EditText) findViewById(R.id.verification_code);
		lawView = (TextView) findViewById(R.id.register_law_view);
		lawView.setOnClickListener(this);

		phoneInput = (EditText) findViewById(R.id.phone_number);
		passwordInput = (EditText) findViewById(R.id.password);
		verifyCodeButton = (Button) findViewById(R.id.get_verification_code);
		verifyCodeButton.setOnClickListener(this);
		loadShakeAnimation();
		usernameContainer = (LinearLayout) findViewById(R.id.username_container);
		phoneContainer = (LinearLayout) findViewById(R.id.phonenumber_container);
		codeContainer = (LinearLayout) findViewById(R.id.verifycode_container);
		passwordContainer = (LinearLayout) findViewById(R.id.password_container);
		registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(this);
		// Replaces the UserInfo loaded at the top of this method; the form fills this new object.
		userInfo = new UserInfo();
		freeUseView = (TextView) findViewById(R.id.free_use);
		freeUseView.setOnClickListener(this);
		// 布局顶级容器
		registerContainer = (RelativeLayout) findViewById(R.id.register_container);
		registerContainer.setOnClickListener(this);
	}

	@Override
	public void onResult(int requestType, ApiRequest request) {
		switch (requestType) {
		case 101:
		case 162: {
			// 101 and 162 only close the dialog, if it is showing, and show no toast.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
			break;
		case 102: {
			messageHandler.sendEmptyMessage(102);
		}
			break;
		case 103: {
			// Read before finish and onLoginComplete; its userType decides which screen opens
			// below.
			UserInfo oldUserInfo = ClientApplication.getInstance()
					.getDataManager().getUserInfo(this);
			messageHandler.sendEmptyMessage(103);
			// 进行科目请求
			if (!TextUtils.isEmpty(userInfo.grade)) {
				// If the grade contains 上 or 下 anywhere, its last character is dropped before the
				// GradeInfo lookup by name; for example, a four-character grade becomes three
				// characters.
				if (userInfo.grade.contains("上") || userInfo.grade.contains("下")) {
					userInfo.grade = userInfo.grade.substring(0,
							userInfo.grade.length() - 1);
				}
				GradeInfo grade = ClientApplication.getInstance()
						.getDataManager()
						.getGradeInfo(PupilRegisterActivity.this, userInfo.grade);
				// Subjects are requested only when the lookup finds a grade; registration
				// completes either way.
				if (grade != null) {
					dispatchRequest(new GradeSubjectsRequest(grade.id, userInfo), this);
				}
			}

			// The screen finishes and the stack is cleared before the next activity starts, so the
			// new screen begins on a cleared stack.
			finish();
			ClientApplication.getInstance().clearStack(PupilRegisterActivity.this);

			ClientApplication.getInstance().onLoginComplete();

			// A stored userType of 1, 3 or 4 opens MainActivity; any other value, or no stored
			// info, opens BindChildActivity.
			if (oldUserInfo != null
					&& (oldUserInfo.userType == 1
					|| oldUserInfo.userType == 3
					|| oldUserInfo.userType == 4)) {
				startActivity(new Intent(this, MainActivity.class));
			} else {
				startActivity(new Intent(this, BindChildActivity.class));
			}
		}
			break;
		case 104: {
			messageHandler.sendEmptyMessage(104);
		}
			break;
		case 117:
		case 118: {
			// Both 117 and 118 are posted as 118, which the handler turns into the same
			// user-exists toast.
			messageHandler.sendEmptyMessage(118);
		}
			break;
		case 123: {
			messageHandler.sendEmptyMessage(123);
		}
			break;
		case 124: {
			messageHandler.sendEmptyMessage(124);
		}
			break;
		case 163: {
			messageHandler.sendEmptyMessage(163);
		}
			break;
		}
	}

	@Override
	public void checkNetwork() {

	}

	/** 获取验证码按钮【X秒后重新获取】倒计时 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Each run shows the current value, decrements it and reposts itself after 1000 ms.
			// Starting from 60 it shows 60 down to 1, and the 61st run, at zero, restores the
			// button's colour and text, so the wait lasts about 60 seconds.
			if (countdownSeconds == 0) {
				verifyCodeButton.setBackgroundColor(getResources().getColor(
						R.color.half_white));
				verifyCodeButton.setText(getResources().getString(
						R.string.get_verify_code));
			} else {
				verifyCodeButton.setBackgroundColor(getResources().getColor(
						R.color.gray));
				verifyCodeButton.setText(String.format(getResources()
						.getString(R.string.verify_code_sended_format),
						countdownSeconds--));
				messageHandler.postDelayed(this, 1000L);
			}
		}
	};
}
