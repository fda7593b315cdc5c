/*
 * Shows the user's subjects in a grid, opens a subject's topics on tap, and lets the user add a
 * subject. onResume binds the grid from SubjectManager when it already holds subjects. Otherwise
 * onResume sends a SubjectRequest, and result code 105 makes the handler read SubjectManager again
 * and bind the grid. Adding a subject sends a second SubjectRequest and updates the local list and
 * its saved copy straight away.
 */
package com.pridevio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.pridevio.adapter.SubjectGridAdapter;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.SubjectRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.CustomAlertDialog;

import java.util.List;

public class MyTopicActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Index-aligned with the R.array.subject_type labels: the add dialog uses the same chosen
	 * index for both arrays.
	 */
	public static final String[] SUBJECT_TYPES = { "music", "movie", "philosophy" };
	private static final int MSG_LOAD_SUBJECTS = 0;
	private GridView gridView;
	private SubjectGridAdapter adapter;
	private List<SubjectInfo> subjects;
	UserInfo currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_topic_main_activity);
		initViews();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResult(int resultCode, ApiRequest request) {
		switch (resultCode) {
		case 105:
			handler.sendEmptyMessage(MSG_LOAD_SUBJECTS);
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		gridView = (GridView) findViewById(R.id.home_gridview);
	}

	@Override
	public void checkNetwork() {
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_SUBJECTS:
				adapter = new SubjectGridAdapter(MyTopicActivity.this);
				subjects = SubjectManager.getInstance().getSubjects();
				adapter.setSubjects(subjects);
				gridView.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the grid is rebuilt whenever the activity returns. With no
		// user, the request carries pupil id -1.
		subjects = SubjectManager.getInstance().getSubjects();
		currentUser = ClientApplication.getInstance().getDataManager()
				.getUserInfo(this);
		if (subjects != null) {
			adapter = new SubjectGridAdapter(this);
			adapter.setSubjects(subjects);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			int pupilId = currentUser != null ? currentUser.pupilId : -1;
			dispatchRequest(new SubjectRequest(pupilId, 1, currentUser), this);
		}
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A cell tagged with a SubjectInfo opens that subject's tab screen. An untagged cell opens
		// the add dialog instead.
		SubjectInfo subjectInfo = (SubjectInfo) view.getTag();
		if (subjectInfo != null) {
			Intent intent = new Intent(this, MyTopicTabActivity.class);
			intent.putExtra("subjectInfo", subjectInfo);
			startActivity(intent);
		} else {
			showAddSubjectDialog();
		}
	}

	private void showAddSubjectDialog() {
		new CustomAlertDialog.AlertBuilder(this).setTitle("选择科目")
				.setSingleChoiceItems(R.array.subject_type, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								SubjectInfo subjectInfo = new SubjectInfo();
								// The chosen index picks both the type key and its display name.
								subjectInfo.subjectType = SUBJECT_TYPES[which];
								subjectInfo.subjectName = getResources()
										.getTextArray(R.array.subject_type)[which]
												.toString();
								// A subject already in the list is rejected by
								// CommonUtils.isSubjectExists before any request is sent.
								if (CommonUtils.isSubjectExists(subjects, subjectInfo)) {
									Toast.makeText(
											MyTopicActivity.this,
											"要添加的科目已存在",
											Toast.LENGTH_SHORT).show();
								} else {
									// Operation 2 with the new SubjectInfo asks the server to add
									// it. The local list is updated, saved and rebound at once,
									// without waiting for a result.
									SubjectRequest request = new SubjectRequest(
											currentUser != null ? currentUser.pupilId : -1,
											2, currentUser);
									request.setSubjectInfo(subjectInfo);
									dispatchRequest(request, MyTopicActivity.this);
									subjects.add(subjectInfo);
									CommonUtils.saveSubjects(subjects, currentUser);
									adapter = new SubjectGridAdapter(
											MyTopicActivity.this);
									adapter.setSubjects(subjects);
									gridView.setAdapter(adapter);
								}
							}
						}).setNegativeButton("取消", null).show();
	}
}
