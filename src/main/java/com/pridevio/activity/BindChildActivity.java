/*
 * Form for binding a pupil account: the user marks whether the pupil account already exists,
 * enters a username and password, and confirms. The two choice views each carry a CheckedTag and
 * onClick keeps at most one of them checked. Confirm validates the input in order, shows a loading
 * dialog and sends a PupilRegisterRequest through dispatchRequest. onResult forwards known result
 * codes to resultHandler, which closes the dialog and shows a message; on success it reloads the
 * user, requests the subjects for the user's grade and moves to MainActivity.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.data.DataManager;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.GradeSubjectsRequest;
import com.pridevio.request.PupilRegisterRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogUtils;

public class BindChildActivity extends BaseActivity {
	/**
	 * Checked state of one choice view, stored as that view's tag by initViews and updated in
	 * place by onClick.
	 */
	class CheckedTag {
		boolean checked = false;
	}
	private TextView existView;
	private TextView notExistView;
	private RelativeLayout hideLayout;
	private Button confirmButton;
	private LinearLayout existContainer;
	private LinearLayout usernameContainer;
	private LinearLayout passwordContainer;
	private EditText usernameInput;
	private EditText passwordInput;
	private Dialog loadingDialog;
	private UserInfo userInfo;
	private DataManager dataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bind_child_layout);
		this.initViews();
	}

	@Override
	public void onClick(View view) {
		// Both tags are read on every click, including confirm, which relies on them being set by
		// initViews.
		CheckedTag existTag = (CheckedTag) existView.getTag();
		CheckedTag notExistTag = (CheckedTag) notExistView.getTag();
		Drawable drawable;
		switch (view.getId()) {
			case R.id.rl_hide :
				hideKeyboard(view);
				break;
			case R.id.exist :
				// Tapping a choice flips it, so tapping a checked choice unchecks it and can leave
				// neither checked.
				if (existTag != null) {
					if (existTag.checked) {
						existTag.checked = false;
					} else {
						existTag.checked = true;
					}
					if (existTag.checked) {
						drawable = this.getResources().getDrawable(R.drawable.pupil_exist_selected);
					} else {
						drawable = this.getResources().getDrawable(R.drawable.pupil_exist_unselected);
					}
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					existView.setCompoundDrawables(drawable, null, null, null);
				}
				existView.setTag(existTag);
				if (notExistTag != null) {
					// Enforces that at most one choice is checked: if the user has just checked
					// "exist" while "not exist" was checked, "not exist" is cleared and both icons
					// are redrawn.
					if (existTag.checked && notExistTag.checked) {
						notExistTag.checked = false;
					}
					if (notExistTag.checked) {
						drawable = this.getResources().getDrawable(R.drawable.pupil_exist_selected);
					} else {
						drawable = this.getResources().getDrawable(R.drawable.pupil_exist_unselected);
					}
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					notExistView.setCompoundDrawables(drawable, null, null, null);
				}
				notExistView.setTag(notExistTag);
				break;
			case R.id.not_exist :
				if (notExistTag != null) {
					if (notExistTag.checked) {
						notExistTag.checked = false;
					} else {
						notExistTag.checked = true;
					}
					if (notExistTag.checked) {
						drawable = this.getResources().getDrawable(R.drawable.pupil_exist_selected);
					} else {
						drawable = this.getResources().getDrawable(R.drawable.pupil_exist_unselected);
					}
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					notExistView.setCompoundDrawables(drawable, null, null, null);
				}
				notExistView.setTag(notExistTag);
				if (existTag != null) {
					// Mirror of the rule above: checking "not exist" clears a checked "exist".
					if (notExistTag.checked && existTag.checked) {
						existTag.checked = false;
					}
					if (existTag.checked) {
						drawable = this.getResources().getDrawable(R.drawable.pupil_exist_selected);
					} else {
						drawable = this.getResources().getDrawable(R.drawable.pupil_exist_unselected);
					}
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					existView.setCompoundDrawables(drawable, null, null, null);
				}
				existView.setTag(existTag);
				break;
			case R.id.confirm_bind :
				// Validation stops at the first failing check: choice, empty name, name pattern,
				// empty password, length, password pattern.
				if (!existTag.checked && !notExistTag.checked) {
					Toast.makeText(this, "请选择学生用户是否存在!", Toast.LENGTH_SHORT).show();
					CommonUtils.showError(this.getApplicationContext(), existContainer);
					break;
				}
				String name = usernameInput.getText().toString();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(this, "学生用户名不能为空!", Toast.LENGTH_SHORT).show();
					CommonUtils.showError(this.getApplicationContext(), usernameContainer);
					break;
				}
				String validName = "[A-Za-z0-9_\\u4e00-\\u9fa5]+";
				if (!name.matches(validName)) {
					Toast.makeText(this, "不规则的用户名！", Toast.LENGTH_SHORT).show();
					break;
				}
				String pwd = passwordInput.getText().toString();
				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(this, "学生密码不能为空!", Toast.LENGTH_SHORT).show();
					CommonUtils.showError(this.getApplicationContext(), passwordContainer);
					break;
				}
				// The length checks accept 6 to 16 characters, the same range as the pattern below.
				if (pwd.length() > 16) {
					Toast.makeText(this, "密码太长！", Toast.LENGTH_SHORT).show();
					break;
				} else if (pwd.length() < 6) {
					Toast.makeText(this, "密码太简单！", Toast.LENGTH_SHORT).show();
					break;
				} else if (!pwd.matches("^[a-zA-Z0-9! @ # $ % ?_+^_=-]{6,16}$")) {
					Toast.makeText(this, "密码包含非法字符！", Toast.LENGTH_SHORT).show();
					break;
				}
				// A new dialog is created for each confirm; resultHandler dismisses it when a
				// result code arrives.
				loadingDialog = DialogUtils.createLoadingDialog(this);
				loadingDialog.show();
				// The flag sent is whether "exist" is checked; by this point exactly one choice is
				// checked, so false means "not exist".
				PupilRegisterRequest regReq = new PupilRegisterRequest(this, name, pwd, existTag.checked);
				this.dispatchRequest(regReq, this);
				break;
			default :
				break;
		}
	}
	
	private void hideKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// 如果开启
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
		}
	}

	/**
	 * Runs on the main thread. It closes the waiting dialog and shows a toast for each result code
	 * forwarded by onResult.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Success: close the dialog, reload the user now that the bind has stored the
				// pupil, then go to MainActivity.
				case 125 :
					Toast.makeText(BindChildActivity.this, "绑定成功!", Toast.LENGTH_SHORT).show();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					userInfo = dataManager.getUserInfo(BindChildActivity.this);
					if (userInfo != null && !TextUtils.isEmpty(userInfo.grade)) {
						// If the grade contains 上 or 下 anywhere, its last character is dropped
						// before looking up the grade; a grade ending in 上 loses that last
						// character.
						if (userInfo.grade.contains("上") || userInfo.grade.contains("下")) {
							userInfo.grade = userInfo.grade.substring(0, userInfo.grade.length() - 1);
						}
						GradeInfo gradeInfo = dataManager.getGradeInfo(BindChildActivity.this, userInfo.grade);
						if (gradeInfo != null) {
							// Sent without waiting for its result, because the activity finishes
							// just below; it is skipped when the grade lookup finds nothing.
							GradeSubjectsRequest request = new GradeSubjectsRequest(gradeInfo.id, userInfo);
							BindChildActivity.this.dispatchRequest(request,BindChildActivity.this);
						}
					}
					// MainActivity opens and this screen finishes after every success, even when
					// no grade subjects request was sent.
					Intent intent = new Intent(BindChildActivity.this, MainActivity.class);
					BindChildActivity.this.startActivity(intent);
					BindChildActivity.this.finish();
					break;
				case 126 :
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(BindChildActivity.this, "绑定失败，请重试!", Toast.LENGTH_SHORT).show();
					break;
				case 127 :
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(BindChildActivity.this, "用户名或密码错误，请重新输入!", Toast.LENGTH_SHORT).show();
					break;
				case 128 :
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(BindChildActivity.this, "用户名已存在，请重新输入!", Toast.LENGTH_SHORT).show();
					break;
				case 161:
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(BindChildActivity.this, getResources().getString(R.string.pupil_is_binded), Toast.LENGTH_SHORT).show();
				default :
					break;
			}
		}
	};

	// 请求结果转交给主线程处理
	@Override
	public void onResult(int what, ApiRequest request) {
		// Only codes 125 to 128 and 161 reach resultHandler; any other code is ignored.
		switch (what) {
			case 125 :
				resultHandler.sendEmptyMessage(125);
				break;
			case 126:
				resultHandler.sendEmptyMessage(126);
				break;
			case 127 :
				resultHandler.sendEmptyMessage(127);
				break;
			case 128 :
				resultHandler.sendEmptyMessage(128);
				break;
			case 161 :
				resultHandler.sendEmptyMessage(161);
				break;
			default :
				break;
		}
	}

	@Override
	public void initViews() {
		// userInfo is read here and read again when the bind succeeds, since the bind stores the
		// bound pupil.
		dataManager = ClientApplication.getInstance().getDataManager();
		// Loaded when the form is set up; the success branch of resultHandler replaces it with a
		// fresh read.
		userInfo = dataManager.getUserInfo(this);
		existView = (TextView) this.findViewById(R.id.exist);
		existView.setOnClickListener(this);
		// Both choices start unchecked, so confirm is refused until the user picks one.
		CheckedTag existTag = new CheckedTag();
		existTag.checked = false;
		existView.setTag(existTag);
		notExistView = (TextView) this.findViewById(R.id.not_exist);
		notExistView.setOnClickListener(this);
		CheckedTag notExistTag = new CheckedTag();
		notExistTag.checked = false;
		notExistView.setTag(notExistTag);
		confirmButton = (Button) this.findViewById(R.id.confirm_bind);
		confirmButton.setOnClickListener(this);
		existContainer = (LinearLayout) this.findViewById(R.id.pupil_exist_container);
		usernameContainer = (LinearLayout) this.findViewById(R.id.pupil_username_container);
		passwordContainer = (LinearLayout) this.findViewById(R.id.pupil_password_container);
		usernameInput = (EditText) this.findViewById(R.id.pupil_username);
		passwordInput = (EditText) this.findViewById(R.id.pupil_password);
		hideLayout=(RelativeLayout)findViewById(R.id.rl_hide);
		hideLayout.setOnClickListener(this);
	}

	@Override
	public void checkNetwork() {
	}
}
