/*
 * Edits a stored topic: its answer, type, knowledge point, error analysis, importance, source,
 * tag and summary, through the same pickers as creating one; saving stores it and sends the
 * update to the server.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;

import java.util.List;

/**
 * Extras: "topicInfo" (the CreateTopicInfo), "topicSubject" (its subject type), "topicCategory"
 * (its answer category, used when the topic has none), "fromDraft" (the topic is a stored one)
 * and "notSaveDraft" (saving finalises it: not a draft, sent to the server; otherwise it is kept
 * as a local draft). Returns RESULT_OK once saved.
 */
public class EditTopicViewActivity extends BaseActivity {

	/**
	 * Request code for KnowledgePointSelectActivity; onActivityResult tells the two pickers'
	 * answers apart by this code and REQUEST_TAG.
	 */
	private static final int REQUEST_KNOWLEDGE = 22;
	private static final int REQUEST_TAG = 21;

	/**
	 * The topic being edited: initViews takes it from the intent or makes an empty one, the
	 * pickers and save() change it in place, and done() hands it back.
	 */
	private CreateTopicInfo topic;
	/**
	 * The "topicSubject" extra, or the topic's own subject when that extra is empty; save() writes
	 * it back onto the topic.
	 */
	private String subjectType;
	/**
	 * Read from "notSaveDraft"; it sets both the topic's isDraft flag and whether save() tries an
	 * upload.
	 */
	private boolean notSaveDraft;
	private DataManager dataManager;
	private UserInfo userInfo;
	private EditText answerInput;
	private EditText summaryInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_topic_view);
		initViews();
	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		topic = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
		// Without a "topicInfo" extra an empty topic is edited, so the field reads below never
		// meet a null topic.
		if (topic == null) {
			topic = new CreateTopicInfo();
		}
		subjectType = intent.getStringExtra("topicSubject");
		if (TextUtils.isEmpty(subjectType)) {
			subjectType = topic.mSubjectType;
		}
		// The "topicCategory" extra only fills an empty category, so a category the topic already
		// has is kept.
		if (TextUtils.isEmpty(topic.mTopicCategory)) {
			topic.mTopicCategory = intent.getStringExtra("topicCategory");
		}
		notSaveDraft = intent.getBooleanExtra("notSaveDraft", false);
		dataManager = ClientApplication.getInstance().getDataManager();
		// May be null; save() then skips the upload.
		userInfo = dataManager.getUserInfo(this);

		// The title reads edit_topic only when "fromDraft" is true, otherwise add_new_topics.
		CommonUtils.initTitleBar(this, this,
				getString(intent.getBooleanExtra("fromDraft", false) ? R.string.edit_topic : R.string.add_new_topics), R.string.save);

		ImageView image = (ImageView) findViewById(R.id.topic_view);
		if (!TextUtils.isEmpty(topic.mTopUrlKey)) {
			// Only the first of the comma-separated keys is shown: for "a.jpg,b.jpg" the URL is
			// downloadUrlPrefix followed by ImageCache.getFileName("a.jpg").
			String key = topic.mTopUrlKey.split(",")[0];
			ImageLoader.getInstance().displayImage(ServerConfig.downloadUrlPrefix + ImageCache.getFileName(key), image);
		}
		((TextView) findViewById(R.id.topic_subject)).setText(subjectName(subjectType));
		answerInput = (EditText) findViewById(R.id.et_text_answer);
		answerInput.setText(topic.mTextAnswer);
		summaryInput = (EditText) findViewById(R.id.topic_summarize);
		summaryInput.setText(topic.mSummarize);
		// Six picker rows: the knowledge row opens KnowledgePointSelectActivity, and the other
		// five all open the same TagActivity.
		int[] rows = { R.id.knowledge_select_layout, R.id.topic_type_select_layout, R.id.error_analyse_select_layout,
				R.id.importance_select_layout, R.id.topic_source_layout, R.id.topic_tag_select_layout };
		for (int row : rows) {
			findViewById(row).setOnClickListener(this);
		}
		// showFields runs again after each picker result, so the labels follow the topic.
		showFields();
	}

	/**
	 * Copies the six picker fields onto their labels; answer and summary are EditTexts that are
	 * filled once in initViews and read back in save(), so they are left alone here.
	 */
	private void showFields() {
		((TextView) findViewById(R.id.topic_knowledge)).setText(topic.mKnowledgePoint);
		((TextView) findViewById(R.id.topic_type)).setText(topic.mTopicType);
		((TextView) findViewById(R.id.topic_error_analyse)).setText(topic.mFaultAnilysis);
		((TextView) findViewById(R.id.topic_importance)).setText(topic.mImportance);
		((TextView) findViewById(R.id.topic_source)).setText(topic.topicSource);
		((TextView) findViewById(R.id.topic_tag)).setText(topic.topicTag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_common:
			save();
			break;
		case R.id.knowledge_select_layout: {
			Intent intent = new Intent(this, KnowledgePointSelectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("topicInfo", topic);
			// The subject name comes from subjectName, which falls back to the type itself.
			bundle.putSerializable("subjectInfo", new SubjectInfo(subjectType, subjectName(subjectType)));
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_KNOWLEDGE);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		}
		case R.id.topic_type_select_layout:
		case R.id.error_analyse_select_layout:
		case R.id.importance_select_layout:
		case R.id.topic_source_layout:
		// All five rows send all five current values to TagActivity, so one visit can change any
		// of them, and onActivityResult overwrites all five.
		case R.id.topic_tag_select_layout: {
			Intent intent = new Intent(this, TagActivity.class);
			intent.putExtra("subject", subjectType);
			intent.putExtra("custom_tag", topic.topicTag);
			intent.putExtra("errorAnalyse", topic.mFaultAnilysis);
			intent.putExtra("topicSource", topic.topicSource);
			intent.putExtra("topicType", topic.mTopicType);
			intent.putExtra("importance", topic.mImportance);
			startActivityForResult(intent, REQUEST_TAG);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		}
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or a result without data, leaves the topic unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_KNOWLEDGE) {
			List<String> points = (List<String>) data.getSerializableExtra("result");
			// Points come back as a list and are stored comma-joined: ["Fractions","Ratios"]
			// becomes "Fractions,Ratios", and a null list clears the field.
			topic.mKnowledgePoint = points == null ? "" : TextUtils.join(",", points);
		} else if (requestCode == REQUEST_TAG) {
			// Any extra missing from TagActivity's answer sets its field to null.
			topic.mTopicType = data.getStringExtra("topicType");
			topic.mFaultAnilysis = data.getStringExtra("errorAnalyse");
			topic.mImportance = data.getStringExtra("importance");
			topic.topicSource = data.getStringExtra("topicSource");
			topic.topicTag = data.getStringExtra("custom_tag");
		}
		showFields();
	}

	/**
	 * Stores the edited topic; a finalised one is then sent to the server (as an update when it
	 * has a server id, else as a new topic) and the screen closes on the answer.
	 */
	private void save() {
		// The text fields are read only at save time; the pickers have already written their own
		// fields.
		topic.mTextAnswer = answerInput.getText().toString();
		topic.mSummarize = summaryInput.getText().toString();
		topic.mSubjectType = subjectType;
		topic.mLastModify = System.currentTimeMillis();
		// 0 for a finalised topic, 1 for a draft.
		topic.isDraft = notSaveDraft ? 0 : 1;
		// An upload is tried only for a finalised topic, with a network connection and a stored
		// user.
		boolean upload = notSaveDraft && NetworkUtils.isNetworkAvailable(this) && userInfo != null;
		// "true" only when a finalised topic cannot be uploaded now: notSaveDraft true with no
		// network gives upload false, so the flag is "true". Drafts and topics about to upload get
		// "false".
		topic.mNeedUpload = notSaveDraft && !upload ? "true" : "false";
		// The topic is stored before any upload, so the edit survives a failed request.
		dataManager.saveTopic(this, topic, true);
		if (!upload) {
			done();
			return;
		}
		TopicUploadRequest request = new TopicUploadRequest(this, topic, userInfo);
		// A topic with a positive id gets operation 2; any other topic has local save enabled on
		// the request instead.
		if (topic.id > 0) {
			request.setOperation(2);
		} else {
			request.enableLocalSave();
		}
		showProgress(true);
		dispatchRequest(request, this);
	}

	@Override
	public void onResult(int event, ApiRequest request) {
		showProgress(false);
		// Events 157 and 160 close the screen with the topic. Event 185 hands over to
		// SubjectManager.handleFailure and leaves the screen open. Any other event keeps the topic
		// locally.
		if (event == 157 || event == 160) {
			done();
		} else if (event == 185) {
			SubjectManager.getInstance().handleFailure(this);
		} else {
			// Kept locally and marked for a later upload.
			topic.mNeedUpload = "true";
			// save() has already stored this topic, so it is rewritten here only to carry the
			// upload flag.
			dataManager.updateTopic(this, topic, true);
			Toast.makeText(this, R.string.topic_sync_failed, Toast.LENGTH_SHORT).show();
			done();
		}
	}

	/**
	 * Every exit after saving returns RESULT_OK with the edited topic as "topicInfo", including
	 * exits after a failed upload.
	 */
	private void done() {
		Intent data = new Intent();
		data.putExtra("topicInfo", topic);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Finds the type among SubjectManager's subjects; if none matches it returns the type itself,
	 * or "" when the type is null.
	 */
	private String subjectName(String type) {
		List<SubjectInfo> subjects = SubjectManager.getInstance().getSubjects();
		for (int i = 0; subjects != null && i < subjects.size(); i++) {
			if (subjects.get(i).subjectType.equals(type)) {
				return subjects.get(i).subjectName;
			}
		}
		return type == null ? "" : type;
	}

	@Override
	public void checkNetwork() {
	}
}
