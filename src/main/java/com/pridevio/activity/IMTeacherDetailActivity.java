/*
 * A teacher contact's page, opened with the teacher's IM account: the teacher's profile, a chat,
 * a friend request, or (opened for a result) accepting the teacher's friend request.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.ClassDetailInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.TeacherInfoRequest;

/**
 * Works as the pupil's page does; the teacher found by the account is then shown in full through
 * TeacherInfoRequest.
 */
public class IMTeacherDetailActivity extends IMStudentDetailActivity {

	public static void start(Context context, String account) {
		start(context, IMTeacherDetailActivity.class, account);
	}

	public static void start(Activity activity, String account, int requestCode) {
		start(activity, IMTeacherDetailActivity.class, account, requestCode);
	}

	@Override
	protected String contactType() {
		return "teacher";
	}

	@Override
	protected void showContact(UserInfo contact) {
		super.showContact(contact);
		dispatchRequest(new TeacherInfoRequest(contact.pupilId), this);
	}

	@Override
	public void onResult(int code, ApiRequest request) {
		if (code == 290) {
			ClassDetailInfo teacher = ((TeacherInfoRequest) request).getTeacherInfo();
			if (teacher != null) {
				showTeacher(teacher);
			}
		} else {
			super.onResult(code, request);
		}
	}

	private void showTeacher(ClassDetailInfo teacher) {
		nameText.setText(TextUtils.isEmpty(teacher.realName) ? teacher.userName : teacher.realName);
		String age = teacher.schoolAge > 0 ? "教龄" + teacher.schoolAge + "年" : null;
		String courses = teacher.microCourseCount > 0 ? "微课" + teacher.microCourseCount + "节" : null;
		String feature = TextUtils.isEmpty(teacher.teachingFeature) ? null : "教学特色：" + teacher.teachingFeature;
		infoText.setText(joinNonEmpty(teacher.schoolName, teacher.degree, age, courses, feature));
		if (teacher.headerPicId > 0) {
			ImageLoader.getInstance().displayImage(ServerConfig.fileDownloadUrl + "?file_id=" + teacher.headerPicId,
					headerImage);
		}
	}
}
