/*
 * The draft box: the user's topics saved as drafts on the device. A tap opens the draft in the
 * topic editor; the title bar button clears all drafts (on the server and on the device).
 */
package com.pridevio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pridevio.adapter.TopicListAdapter;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists device-stored topics marked as drafts, opens one in EditTopicViewActivity and reloads
 * after a successful edit; clearing sends a server request and deletes the local drafts only once
 * the server reports success.
 */
public class DraftActivity extends BaseActivity implements AdapterView.OnItemClickListener, TopicListCallback {

	private static final int REQUEST_EDIT_DRAFT = 1;

	private DataManager dataManager;
	private ListView listView;
	private TopicListAdapter adapter;
	/**
	 * The same list object is given to the adapter and refilled in place, so a click position
	 * indexes it directly.
	 */
	private List<CreateTopicInfo> drafts = new ArrayList<CreateTopicInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft_topic_list_activity);
		dataManager = ClientApplication.getInstance().getDataManager();
		initViews();
		checkNetwork();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, getString(R.string.text_draft_box), R.string.text_clear);
		listView = (ListView) findViewById(R.id.draft_list);
		listView.setEmptyView(findViewById(R.id.draft_empty));
		adapter = new TopicListAdapter(this, drafts);
		adapter.setTopicMode();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/** Loads the drafts stored on the device. */
	@Override
	public void checkNetwork() {
		// Despite its name this only loads stored topics with an empty key; it runs on create,
		// after a successful edit and after clearing.
		dataManager.loadTopics(this, "", this);
	}

	@Override
	public void onTopicsLoaded(List<CreateTopicInfo> topics) {
		drafts.clear();
		if (topics != null) {
			for (CreateTopicInfo topic : topics) {
				// Only topics with isDraft equal to 1 are kept; other stored topics are dropped
				// from this screen.
				if (topic.isDraft == 1) {
					drafts.add(topic);
				}
			}
		}
		adapter.setData(drafts);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CreateTopicInfo draft = drafts.get(position);
		Intent intent = new Intent(this, EditTopicViewActivity.class);
		intent.putExtra("topicCategory", draft.mTopicCategory);
		intent.putExtra("topicSubject", draft.mSubjectType);
		intent.putExtra("fromDraft", true);
		intent.putExtra("topicInfo", draft);
		startActivityForResult(intent, REQUEST_EDIT_DRAFT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an edit that ended with RESULT_OK reloads the list.
		if (requestCode == REQUEST_EDIT_DRAFT && resultCode == RESULT_OK) {
			checkNetwork();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_common:
			// With no drafts the clear button shows no dialog.
			if (drafts.isEmpty()) {
				break;
			}
			CommonUtils.createConfirmDialog(this, "温馨提示", "确定清空草稿箱吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearDrafts();
				}
			}, null).show();
			break;
		default:
			break;
		}
	}

	private void clearDrafts() {
		UserInfo user = dataManager.getUserInfo(this);
		// Without a stored user no request is sent and no progress is shown.
		if (user == null) {
			return;
		}
		TopicUploadRequest request = new TopicUploadRequest(this, null, user);
		// Operation 5 is sent with a null topic; its outcome comes back to onResult as 166, 167 or
		// 185.
		request.setOperation(5);
		showProgress(true);
		dispatchRequest(request, this);
	}

	@Override
	public void onResult(int status, ApiRequest request) {
		switch (status) {
		case 166: // 服务器上的草稿已清空
			showProgress(false);
			// The local copies are deleted only after the server succeeds, and the reload then
			// shows the empty list.
			for (CreateTopicInfo draft : drafts) {
				dataManager.deleteTopic(this, draft, false);
			}
			checkNetwork();
			break;
		case 167:
		// On either failure code the device drafts are kept and only a toast is shown.
		case 185:
			showProgress(false);
			showToast(getString(R.string.toast_clear_draft_fail));
			break;
		default:
			break;
		}
	}
}
