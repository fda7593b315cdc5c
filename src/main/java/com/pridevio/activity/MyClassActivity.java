/*
 * One of the pupil's classes (extra "classId"): its name, grade, subject, teacher and school, and
 * leaving it.
 */
package com.pridevio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.common.ClassInfo;
import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.ClassInfoRequest;
import com.pridevio.request.QuitClassTask;
import com.pridevio.utils.CommonUtils;

/**
 * Extra "isNewAddPublicClass" says the class is a public class just joined; leaving it then also
 * tells the public class list (broadcast Event.ADD_PUBLIC_CLASS) to reload. After leaving, the
 * screen finishes with RESULT_OK.
 */
public class MyClassActivity extends BaseActivity {

	/**
	 * From "classId", 0 when the extra is absent; with no positive id no class info is loaded and
	 * leaving is refused.
	 */
	private int classId;
	private boolean isNewAddPublicClass;
	/**
	 * Read in checkNetwork; leaving needs its pupilId, so the quit button does nothing while it is
	 * null.
	 */
	private UserInfo currentUser;
	private TextView classNameText;
	private TextView gradeText;
	private TextView teacherText;
	private TextView schoolText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class);
		classId = getIntent().getIntExtra("classId", 0);
		isNewAddPublicClass = getIntent().getBooleanExtra("isNewAddPublicClass", false);
		initViews();
		checkNetwork();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, "我的班级", 0);
		classNameText = (TextView) findViewById(R.id.tv_class_name);
		gradeText = (TextView) findViewById(R.id.tv_class_grade);
		teacherText = (TextView) findViewById(R.id.tv_class_teacher);
		schoolText = (TextView) findViewById(R.id.tv_class_school);
		findViewById(R.id.btn_quit_class).setOnClickListener(this);
	}

	@Override
	public void checkNetwork() {
		currentUser = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		if (classId > 0) {
			showProgress(true);
			// The class id is sent as a string; the progress indicator stays up until 185 or 186
			// arrives.
			dispatchRequest(new ClassInfoRequest("", String.valueOf(classId), 1), this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_quit_class:
			// Without a user or a class the tap is ignored silently.
			if (currentUser == null || classId <= 0) {
				break;
			}
			// The quit request goes out only from the dialog's confirming button; the null
			// listener means cancelling does nothing more.
			CommonUtils.createConfirmDialog(this, "提示", "确定要退出该班级吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgress(true);
					dispatchRequest(new QuitClassTask(String.valueOf(classId), currentUser.pupilId), MyClassActivity.this);
				}
			}, null).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int code, ApiRequest request) {
		switch (code) {
		// 185 fills the labels; if the request has no class info the labels stay empty, but the
		// progress indicator is still hidden.
		case 185:
			showProgress(false);
			ClassInfo info = ((ClassInfoRequest) request).getClassInfo();
			if (info != null) {
				classNameText.setText(info.className);
				// Grade and subject share one label, separated by a space.
				gradeText.setText(info.grade + " " + info.subjectName);
				teacherText.setText("教师：" + info.teacherName);
				schoolText.setText(info.schoolName);
			}
			break;
		case 186:
			showProgress(false);
			showToast("获取班级信息失败");
			break;
		case 323:
			showProgress(false);
			showToast("已退出班级");
			if (isNewAddPublicClass) {
				// Only a public class that was just joined triggers the broadcast.
				sendBroadcast(new Intent(Event.ADD_PUBLIC_CLASS));
			}
			// RESULT_OK tells the caller that the pupil left the class.
			setResult(RESULT_OK);
			finish();
			break;
		case 324:
			showProgress(false);
			showToast("退出班级失败");
			break;
		default:
			break;
		}
	}
}
