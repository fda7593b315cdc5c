/*
 * Shows the user's subjects as a grid backed by SubjectManager, using the default list when no
 * user is logged in. When no list is cached, it starts a SubjectRequest; its result, with request
 * id 105, goes through the handler to reload the list on the main thread. Tapping a tile opens its
 * subject in the host activity, and with no user every tap shows the login prompt. A tile without
 * a SubjectInfo tag opens a picker. A picked subject that is new is added to the local list and
 * saved, and a SubjectRequest is started for it.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.SubjectGridAdapter;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.SubjectRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.CustomAlertDialog;

import java.util.List;

public class HomePageTileFragment extends BaseFragment {
	private static final int MSG_LOAD_SUBJECTS = 0;

	private Activity activity;
	/**
	 * Indexed by the position chosen in the R.array.subject_type dialog, so its order and length
	 * must match that array.
	 */
	public static final String[] SUBJECT_TYPES = new String[] { "music", "movie", "philosophy" };
	private SubjectGridAdapter adapter;
	private GridView gridView;
	/**
	 * Shared by the handler, the hidden-state handler and the picker; null until a list is loaded.
	 */
	private List<SubjectInfo> subjects;
	private UserInfo userInfo;

	/**
	 * Runs the reload on the thread that created the fragment, not the thread that delivered the
	 * request result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_SUBJECTS:
				if(userInfo == null){
					// Picks the default or the user list by the same rule as initGridView, then
					// rebuilds the grid from it.
					adapter.setSubjects(subjects = SubjectManager.getInstance().getDefaultSubjects());
				} else{
					adapter.setSubjects(subjects = SubjectManager.getInstance().getSubjects());
				}
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			}

		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_page_fragment_tile, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		initGridView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On being shown, a fresh adapter is built from the cached list; if nothing has loaded
		// yet, the grid is left alone.
		if (subjects != null) {
			if (!hidden) {
				adapter = new SubjectGridAdapter(getActivity());
				adapter.setSubjects(subjects);
				gridView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initGridView() {
		// Looked up in the activity's view hierarchy rather than the inflated fragment view, so
		// the layout must already be attached.
		gridView = (GridView) this.getActivity().findViewById(R.id.home_gridview);
		userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(activity);
		if(userInfo == null){
			subjects = SubjectManager.getInstance().getDefaultSubjects();
		} else{
			subjects = SubjectManager.getInstance().getSubjects();
		}
		
		adapter = new SubjectGridAdapter(getActivity());
		if (subjects != null){
			adapter.setSubjects(subjects);
			gridView.setAdapter(adapter);
		} else {
			// -1 stands in for the pupil id when no user is logged in.
			int pupilId = userInfo != null ? userInfo.pupilId : -1;
			this.startRequest(new SubjectRequest(pupilId, 1, userInfo), this);
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (userInfo == null) {
					((MainActivity) activity).showLoginPrompt();
				} else {
					// The adapter tags each real subject tile with its SubjectInfo; an untagged
					// tile opens the subject picker.
					SubjectInfo subject = (SubjectInfo) view.getTag();
					if (subject != null) {
						((MainActivity) activity).openSubject(subject.subjectType);
					} else {
						showSubjectPicker();
					}
				}
			}
		});
	}

	@Override
	public void onResult(int requestId, ApiRequest request) {
		switch (requestId) {
		// 105 is the only request id that triggers a reload.
		case 105:
            handler.sendEmptyMessage(MSG_LOAD_SUBJECTS);
			break;
		}

	}
	
	private void showSubjectPicker() {
		new CustomAlertDialog.AlertBuilder(activity).setTitle("选择科目").setSingleChoiceItems(R.array.subject_type, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SubjectInfo newSubject = new SubjectInfo();
				newSubject.subjectType = SUBJECT_TYPES[which];
				newSubject.subjectName = getResources().getTextArray(R.array.subject_type)[which].toString();
				// A duplicate choice only shows a toast and changes nothing.
				if (CommonUtils.isSubjectExists(subjects, newSubject)) {
					Toast.makeText(activity, "要添加的科目已存在", Toast.LENGTH_SHORT).show();
				} else {
					// userInfo is non-null here, because the picker is reached only from the
					// logged-in branch of the item click.
					SubjectRequest request = new SubjectRequest(userInfo.pupilId, 2, userInfo);
					request.setSubjectInfo(newSubject);
					startRequest(request, HomePageTileFragment.this);
					// The local list is updated, saved and redrawn right after the request starts,
					// without waiting for its result.
					subjects.add(newSubject);
					
					CommonUtils.saveSubjects(subjects, userInfo);
					adapter = new SubjectGridAdapter(activity);
					adapter.setSubjects(subjects);
					gridView.setAdapter(adapter);
				}
			}
		}).setNegativeButton("取消", null).show();
	}
}
