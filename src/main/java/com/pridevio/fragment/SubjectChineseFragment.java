/*
 * One subject's page of local wrong topics (argument "subjectInfo"); a tap opens the topic
 * screen, and in edit mode topics are checked and put into the print box.
 */
package com.pridevio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.adapter.TopicListAdapter;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.printbox.PrintBoxActivity;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.GiftTask;

import java.util.ArrayList;
import java.util.List;

public class SubjectChineseFragment extends BaseFragment implements TopicListCallback,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String STATE_LOADING = "loading";
	private static final String STATE_LOADED = "loaded";

	/** The page's root view, null until the view is created. */
	public View contentView;
	/** Null before the first load, then STATE_LOADING or STATE_LOADED. */
	public String state;

	/** The page's position among the host's subject tabs. */
	private int index;
	private SubjectInfo subjectInfo;
	private boolean needRefresh = false;
	private boolean editMode = false;
	/** The server's topics are fetched once, when the local list is empty. */
	private boolean downloaded = false;

	private ListView listView;
	private View emptyView;
	private View editBar;
	private CheckBox checkAll;
	private TopicListAdapter adapter;
	private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();

	/** A page for the subject at this index of the host's subject list. */
	public static SubjectChineseFragment newInstance(int index) {
		SubjectChineseFragment fragment = new SubjectChineseFragment();
		fragment.index = index;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.subject_chinese_frg, container, false);
		listView = (ListView) contentView.findViewById(R.id.topic_list);
		emptyView = contentView.findViewById(R.id.topic_list_empty);
		editBar = contentView.findViewById(R.id.print_edit_bar);
		checkAll = (CheckBox) contentView.findViewById(R.id.cb_print_all);
		checkAll.setOnClickListener(this);
		contentView.findViewById(R.id.btn_add_print_box).setOnClickListener(this);
		adapter = new TopicListAdapter(getActivity(), topics);
		adapter.setTopicMode();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		subjectInfo = args == null ? null : (SubjectInfo) args.getSerializable("subjectInfo");
		refreshData();
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	/** Reloads the subject's topics stored on the device. */
	public void refreshData() {
		if (getActivity() == null || subjectInfo == null) {
			return;
		}
		state = STATE_LOADING;
		ClientApplication.getInstance().getDataManager().loadTopics(getActivity(), subjectInfo.subjectType, this);
	}

	public void refresh() {
		refreshData();
	}

	/** Fetches the subject's topics from the server, stores them and shows them. */
	public void forceRefresh() {
		if (getActivity() == null || subjectInfo == null) {
			return;
		}
		downloaded = true;
		UserInfo user = ClientApplication.getInstance().getDataManager().getUserInfo(getActivity());
		if (user == null || user.pupilId <= 0) {
			refreshData();
			return;
		}
		state = STATE_LOADING;
		startRequest(new GiftTask(getActivity(), user.pupilId, subjectInfo.subjectType, 0), this);
	}

	/** Called when the page comes into view; reloads if a reload was asked for. */
	public void onPageShown() {
		if (needRefresh) {
			needRefresh = false;
			refreshData();
		}
	}

	/** True once the topics are loaded and there is at least one. */
	public boolean isReady() {
		return STATE_LOADED.equals(state) && topics.size() > 0;
	}

	/** Stops the print selection. */
	public void stop() {
		exitEditMode();
	}

	public void setEditMode(boolean editMode) {
		if (editMode) {
			enterEditMode();
		} else {
			exitEditMode();
		}
	}

	public boolean isEditMode() {
		return editMode;
	}

	/** Shows a check box on every row and the print bar. */
	public void enterEditMode() {
		editMode = true;
		if (adapter != null) {
			adapter.setEditMode(true);
			checkAll.setChecked(false);
			editBar.setVisibility(View.VISIBLE);
		}
	}

	public void exitEditMode() {
		editMode = false;
		if (adapter != null) {
			adapter.setEditMode(false);
			editBar.setVisibility(View.GONE);
		}
	}

	public boolean isAllChecked() {
		return adapter != null && adapter.isAllChecked();
	}

	@Override
	public void onTopicsLoaded(List<CreateTopicInfo> list) {
		topics.clear();
		if (list != null) {
			for (CreateTopicInfo topic : list) {
				// Drafts live in the draft box, not in the subject's list.
				if (topic.isDraft != 1) {
					topics.add(topic);
				}
			}
		}
		if (topics.isEmpty() && !downloaded) {
			forceRefresh();
			return;
		}
		state = STATE_LOADED;
		showTopics();
	}

	@Override
	public void onResult(int status, ApiRequest request) {
		switch (status) {
		case 113: // 下载完成，已存到本地
			refreshData();
			break;
		case 114: // 服务器上也没有
		default:
			state = STATE_LOADED;
			showTopics();
			break;
		}
	}

	private void showTopics() {
		if (adapter == null) {
			return;
		}
		adapter.setData(topics);
		if (editMode) {
			adapter.setEditMode(true);
		}
		emptyView.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (editMode) {
			adapter.toggleChecked(position);
			checkAll.setChecked(adapter.isAllChecked());
			return;
		}
		Intent intent = new Intent(getActivity(), TopicViewActivityNew.class);
		intent.putExtra("subjectInfo", subjectInfo);
		intent.putExtra("topicInfo", topics.get(position));
		BaseInfo[] all = new BaseInfo[topics.size()];
		for (int i = 0; i < all.length; i++) {
			all[i] = topics.get(i);
		}
		intent.putExtra("topics", all);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_print_all:
			adapter.setAllChecked(checkAll.isChecked());
			break;
		case R.id.btn_add_print_box:
			List<CreateTopicInfo> chosen = adapter.getCheckedTopics();
			if (chosen.isEmpty()) {
				showToast(getString(R.string.toast_no_print_data));
			} else {
				PrintBoxActivity.addTopics(getActivity(), chosen);
				showToast(getString(R.string.toast_added_to_print_box, chosen.size()));
				// The selection stays open for more; the host ends it.
				adapter.setAllChecked(false);
				checkAll.setChecked(false);
			}
			break;
		default:
			break;
		}
	}
}
