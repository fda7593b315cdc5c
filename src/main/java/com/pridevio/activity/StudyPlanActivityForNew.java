/*
 * One study plan a teacher attached to a topic (extra "info"): title, subject, dates, its state
 * for the pupil and the teacher's feedback.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StudyPlanActivityForNew extends BaseActivity {

	private StudyPlanInfoForNew info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_plan_for_new);
		// Read before initViews. When it is missing, the screen shows only its title bar.
		info = (StudyPlanInfoForNew) getIntent().getSerializableExtra("info");
		initViews();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, getString(R.string.text_study_plan), 0);
		// Without plan data the fields keep their layout text.
		if (info == null) {
			return;
		}
		// Dates are formatted with the Chinese locale at minute precision, reading times as
		// milliseconds since the epoch. A create or end time of 0 or less is shown as empty.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		((TextView) findViewById(R.id.tv_plan_title)).setText(info.title);
		((TextView) findViewById(R.id.tv_plan_subject)).setText(info.subjectName);
		((TextView) findViewById(R.id.tv_plan_create_time)).setText(
				info.createTime > 0 ? format.format(new Date(info.createTime)) : "");
		((TextView) findViewById(R.id.tv_plan_end_time)).setText(
				info.endTime > 0 ? format.format(new Date(info.endTime)) : "");
		((TextView) findViewById(R.id.tv_plan_state)).setText(stateText(info.state));
		((TextView) findViewById(R.id.tv_teacher_feedback)).setText(
				TextUtils.isEmpty(info.teacherFeedback) ? getString(R.string.text_no_feedback) : info.teacherFeedback);
	}

	/** The shown words of the states the topic screen computes. */
	private String stateText(String state) {
		// Only the three named states get their own text. Null or any other value falls back to
		// the plan_state_undeal text.
		if ("outOfDate".equals(state)) {
			return getString(R.string.plan_state_out_of_date);
		} else if ("comment".equals(state)) {
			return getString(R.string.plan_state_comment);
		} else if ("uncomment".equals(state)) {
			return getString(R.string.plan_state_uncomment);
		}
		return getString(R.string.plan_state_undeal);
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void onResult(int status, ApiRequest request) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
