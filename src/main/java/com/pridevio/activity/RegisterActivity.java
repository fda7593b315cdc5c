/*
 * Collects username, phone, SMS code and password, checks them locally and submits a registration
 * whose role follows SubjectManager's identity. An empty identity or "child" fills the pupil
 * fields of userInfo and sends request type 1; anything else fills the parent fields with type 2.
 * The code button sends an SMS request and starts a 60-second countdown on the same handler.
 * Server outcomes come back through onResult, which posts result codes to the handler for toasts
 * and dialog dismissal, logs in with the stored credentials on action 103, and on login success
 * opens the next screen and requests a QR code.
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.CreateQrCodeRequest;
import com.pridevio.request.LoginTask;
import com.pridevio.request.RegisterRequest;
import com.pridevio.request.SmsCodeRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.VibrateUtils;

public class RegisterActivity extends BaseActivity {

	private Button registerButton;

	private EditText usernameEdit;
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText passwordEdit;
	private Button codeButton;
	private TextView lawView;
	private TextView loginLink;
	private LinearLayout usernameContainer;
	private LinearLayout phoneContainer;
	private LinearLayout codeContainer;
	private LinearLayout passwordContainer;
	private RelativeLayout registerContainer;
	private Dialog progressDialog;

	private Animation shakeAnimation;
	private UserInfo userInfo;
	/**
	 * Seconds left before another code can be requested; 0 means the button is idle.
	 */
	private int countdown = 0;

	/**
	 * Turns result codes from onResult into UI feedback. Each case first dismisses the loading
	 * dialog shown at submit.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 102: // 登录失败
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case 163: // 登录超时
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A timeout also clears the password field, so it must be typed again.
				passwordEdit.setText("");
				Toast.makeText(RegisterActivity.this, getString(R.string.login_time_out),
						Toast.LENGTH_SHORT).show();
				break;
			case 104: // 注册失败
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
				break;
			// Both codes share one toast; onResult forwards either one as 117.
			case 118: // 用户已存在
			case 117: // 用户已存在
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(RegisterActivity.this, "用户已存在", Toast.LENGTH_SHORT).show();
				break;
			case 123: // 验证码失效
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(RegisterActivity.this, "验证码已失效", Toast.LENGTH_SHORT).show();
				break;
			case 124: // 验证码错误
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 等待60倒数代码
	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			// Each tick shows the current value and then decrements it. Starting at 60, it shows
			// 60 down to 1 at one-second steps; the next run sees 0, restores the idle look and
			// stops rescheduling.
			if (countdown == 0) {
				codeButton.setBackgroundColor(getResources().getColor(R.color.half_white));
				codeButton.setText(getResources().getString(R.string.get_verify_code));// 获取验证码..
			} else {
				codeButton.setBackgroundColor(getResources().getColor(R.color.gray));
				codeButton.setText(String.format(getResources().getString(
						R.string.verify_code_sended_format), countdown--));// (正在获取..)
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it no longer touches codeButton after the activity is gone.
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}

	private void loadShakeAnimation() {
		shakeAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.shake);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.user_login:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.get_verification_code:
			String mTellStr = phoneEdit.getText().toString();
			// The phone number is checked before any request, and the countdown starts only once
			// it passes.
			if (TextUtils.isEmpty(mTellStr)) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (!CommonUtils.isPhoneNumber(mTellStr)) {
				Toast.makeText(this, getResources().getString(R.string.phonenumber_error_toast), Toast.LENGTH_SHORT).show();
				return;
			}
			requestVerifyCode(mTellStr);
			break;
		case R.id.register_container:
			// Hides the keyboard on a background tap, but only when the window's soft input mode
			// is unspecified.
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			break;
		case R.id.register:
			String psStr = SubjectManager.getInstance().getIdentity();
			int userType;
			// userType 1 selects the pupil fields and request type 1; 0 selects the parent fields
			// and type 2. The same identity test picks the credentials for the login on action
			// 103.
			if (TextUtils.isEmpty(psStr) || "child".equals(psStr)) { // 学生
				userType = 1;
			} else {
				userType = 0;
			}
			String regUsername = usernameEdit.getText().toString();
			if (TextUtils.isEmpty(regUsername)) {
				usernameContainer.startAnimation(shakeAnimation);
				VibrateUtils.vibrate(this.getApplicationContext());
				return;
			}else if (!regUsername.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]+")) {
				Toast.makeText(this, "不规则的用户名！" , Toast.LENGTH_SHORT).show();
				usernameContainer.startAnimation(shakeAnimation);
				VibrateUtils.vibrate(this.getApplicationContext());
				return;
			}else if (regUsername.length()< 3) {
				Toast.makeText(this,"用户名不能少于3位！" , Toast.LENGTH_SHORT).show();
				usernameContainer.startAnimation(shakeAnimation);
				VibrateUtils.vibrate(getApplicationContext());
				return;
			} else {
				// Each field is written into userInfo as soon as it passes, so a later failure
				// leaves the earlier values set.
				if (userType != 0) {
					userInfo.pupilUsername = regUsername;
				} else {
					userInfo.parentUsername = regUsername;
				}
			}
			String mobString = phoneEdit.getText().toString();
			if (TextUtils.isEmpty(mobString)) {
				phoneContainer.startAnimation(shakeAnimation);
				VibrateUtils.vibrate(this.getApplicationContext());
				return;
			} else if (!CommonUtils.isPhoneNumber(mobString)) {
				phoneContainer.startAnimation(shakeAnimation);
				VibrateUtils.vibrate(this.getApplicationContext());
				Toast.makeText(this, getResources().getString(R.string.phonenumber_error_toast), Toast.LENGTH_SHORT).show();
				return;
			}else {
				if (userType != 0) {
					userInfo.pupilPhoneNumber = mobString;
				} else {
					userInfo.parentPhoneNumber = mobString;
				}
			}
			// The code is only checked for being non-empty; the server judges its validity and
			// answers with actions 123 and 124.
			String verCode = codeEdit.getText().toString();
			if (TextUtils.isEmpty(verCode)) {
				codeContainer.startAnimation(shakeAnimation);
				VibrateUtils.vibrate(this.getApplicationContext());
				return;
			}
			String pwdString = passwordEdit.getText().toString();
			if (TextUtils.isEmpty(pwdString)) {
				passwordContainer.startAnimation(shakeAnimation);
				VibrateUtils.vibrate(this.getApplicationContext());
				return;
			} else if (pwdString.length() >16) {
				Toast.makeText(this, "密码太长！", Toast.LENGTH_SHORT).show();
				return;
			}else if (pwdString.length() < 6) {
				Toast.makeText(this, "密码太简单！", Toast.LENGTH_SHORT).show();
				return;
			}else if (!pwdString.matches("^[a-zA-Z0-9! @ # $ % ?_+^_=-]{6,16}$")) {
				Toast.makeText(this, "密码包含非法字符！", Toast.LENGTH_SHORT).show();
				return;
			}else {
				if (userType != 0) {
					userInfo.pupilPassword = pwdString;
				} else {
					userInfo.parentPassword = pwdString;
				}
			}
			userInfo.grade = SubjectManager.getInstance().getGrade();
			// The dialog stays up until a handler message dismisses it; action 103 posts none, so
			// it remains while the follow-up login runs.
			progressDialog = DialogUtils.createLoadingDialog(this);
			progressDialog.show();
			if (userType != 0) {
				RegisterRequest pupilRegister = new RegisterRequest(this, userInfo, 1, 100000);
				pupilRegister.setVerifyCode(verCode);
				dispatchRequest(pupilRegister, this);
			} else {
				RegisterRequest parentRegisterRequest = new RegisterRequest(this, userInfo, 2, 100000);
				parentRegisterRequest.setVerifyCode(verCode);
				dispatchRequest(parentRegisterRequest, this);
			}

			break;
		case R.id.register_law_view:
			startActivity(new Intent(this, RegisterLawEventActivity.class)); // 注册协议
			break;
		default:
			break;
		}
	}

	/** 发送手机验证码请求*/
	private void requestVerifyCode(String mobString) {
		// While a countdown runs, further taps do nothing; the request goes out before the
		// countdown starts.
		if (countdown <= 0) {
			sendVerifyCodeRequest(mobString);
			countdown = 60;
			handler.post(countdownTask);
			return;
		}

	}

	private void sendVerifyCodeRequest(String mobString) {
		SmsCodeRequest request = new SmsCodeRequest(mobString);
		request.setType("register");
		dispatchRequest(request, this);
	}

	@Override
	public void initViews() {

		usernameEdit = (EditText) findViewById(R.id.user_name);
		codeEdit = (EditText) findViewById(R.id.verification_code);
		lawView = (TextView) findViewById(R.id.register_law_view);
		lawView.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.phone_number);
		passwordEdit = (EditText) findViewById(R.id.password);
		codeButton = (Button) findViewById(R.id.get_verification_code);
		codeButton.setOnClickListener(this);
		loadShakeAnimation();
		usernameContainer = (LinearLayout) findViewById(R.id.username_container);
		phoneContainer = (LinearLayout) findViewById(R.id.phonenumber_container);
		codeContainer = (LinearLayout) findViewById(R.id.verifycode_container);
		passwordContainer = (LinearLayout) findViewById(R.id.password_container);
		registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(this);
		// Created once per activity and filled field by field by the register click.
		userInfo = new UserInfo();
		loginLink = (TextView) findViewById(R.id.user_login);
		loginLink.setOnClickListener(this);
		registerContainer = (RelativeLayout) findViewById(R.id.register_container);
		registerContainer.setOnClickListener(this);

	}

	@Override
	public void checkNetwork() {

	}

	@Override
	public void onResult(int action, ApiRequest request) {
		switch (action) {
		// login success
		case 101:
		// Both 101 and 162 count as login success: the dialog is dismissed, the stored user's type
		// picks the screen (1 goes to MainActivity, any other to BindChildActivity), and a QR code
		// is then requested for that user.
		case 162:
			handler.sendEmptyMessage(101);
			UserInfo info = ClientApplication.getInstance().getDataManager().getUserInfo(this);
			if (info != null && info.userType == 1) {
				startActivity(new Intent(this, MainActivity.class));
			} else {
				startActivity(new Intent(this, BindChildActivity.class));
			}

			// 注册成功获取二维码
			CreateQrCodeRequest request1 = new CreateQrCodeRequest(info, this);
			dispatchRequest(request1, this);
			break;
		// login failed
		case 102:
			handler.sendEmptyMessage(102);
			break;
		// 自动登录
		case 103:
			// Must pick credentials by the same identity rule as the register click, since only
			// that role's fields in userInfo were filled.
			String parent = SubjectManager.getInstance().getIdentity();
			if (!TextUtils.isEmpty(parent) && !"child".equals(parent)) {
				LoginTask loginTask = new LoginTask(this, userInfo.parentUsername,
						userInfo.parentPassword);
				dispatchRequest(loginTask, this);
			} else {
				LoginTask loginTask = new LoginTask(this, userInfo.pupilUsername,
						userInfo.pupilPassword);
				dispatchRequest(loginTask, this);
			}
			break;
		// reg failed
		case 104:
			handler.sendEmptyMessage(104);
			break;
		case 123:
			handler.sendEmptyMessage(123); // 验证码失效
			break;
		case 124:
			handler.sendEmptyMessage(124);// 验证码错误
			break;
		case 163:// 登录超时
			handler.sendEmptyMessage(163);
			break;
		case 117:
		case 118:
			// 118 is forwarded as 117, and the handler treats both alike.
			handler.sendEmptyMessage(117);// 用户已存在
			break;
		default:
			break;
		}
	}

}
