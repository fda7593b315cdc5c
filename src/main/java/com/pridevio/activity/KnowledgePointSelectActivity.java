/*
 * The knowledge point picker of a topic: the points of the given knowledge tree and those the
 * pupil has used in the subject, checked several at a time, plus new ones typed in.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.TreeNode;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extras: "knowledge_point" (List of TreeNode, may be null), "subjectInfo" (SubjectInfo, may be
 * null) and "topicInfo" (CreateTopicInfo whose points start checked, may be null). Returns
 * RESULT_OK with the checked points as "result" (ArrayList of String), in list order.
 */
public class KnowledgePointSelectActivity extends BaseActivity {

	/**
	 * Every point on show, in display order and without duplicates; the adapter is backed by this
	 * list, so it must be notified after additions.
	 */
	private final List<String> points = new ArrayList<String>();
	/**
	 * Holds checked points by their text rather than their position, so checks survive when new
	 * points are added; showChecks copies this onto the list view.
	 */
	private final List<String> checked = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private EditText pointInput;
	private String subjectType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_point_select_activity);
		initViews();
		checkNetwork();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initViews() {
		Intent intent = getIntent();
		List<TreeNode> tree = (List<TreeNode>) intent.getSerializableExtra("knowledge_point");
		SubjectInfo subjectInfo = (SubjectInfo) intent.getSerializableExtra("subjectInfo");
		CreateTopicInfo topic = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
		// The subject comes from subjectInfo, otherwise from the topic, otherwise ""; checkNetwork
		// loads the pupil's topics for it.
		subjectType = subjectInfo != null ? subjectInfo.subjectType : topic != null ? topic.mSubjectType : "";
		// Tree points come first, then the topic's own points, which also start checked; a topic
		// point not in the tree is appended to the end.
		addTreePoints(tree);
		if (topic != null && !TextUtils.isEmpty(topic.mKnowledgePoint)) {
			// Stored points are comma-separated and trimmed: "A, B" gives "A" and "B".
			for (String point : topic.mKnowledgePoint.split(",")) {
				addPoint(point.trim(), true);
			}
		}

		CommonUtils.initTitleBar(this, this, getString(R.string.select_knowledge_point_title), R.string.btn_confirm);
		pointInput = (EditText) findViewById(R.id.et_knowledge_point);
		findViewById(R.id.tv_add_knowledge_point).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lv_knowledge_points);
		// In multiple choice mode the list keeps its own check states; the click listener copies
		// each change into checked.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, points);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.tv_no_knowledge_point));
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				String point = points.get(position);
				if (listView.isItemChecked(position)) {
					if (!checked.contains(point)) {
						checked.add(point);
					}
				} else {
					checked.remove(point);
				}
			}
		});
		// The list view's check states start empty, so checks can only be pushed after the adapter
		// is set.
		showChecks();
	}

	/** Adds the points the pupil's stored topics of the subject name. */
	@Override
	public void checkNetwork() {
		// Points named by the loaded topics are appended unchecked; points already listed keep
		// their place and their check.
		ClientApplication.getInstance().getDataManager().loadTopics(this, subjectType, new TopicListCallback() {
			@Override
			public void onTopicsLoaded(List<CreateTopicInfo> topics) {
				for (CreateTopicInfo topic : topics) {
					if (!TextUtils.isEmpty(topic.mKnowledgePoint)) {
						for (String point : topic.mKnowledgePoint.split(",")) {
							addPoint(point.trim(), false);
						}
					}
				}
				// Notifying first creates the new rows, so showChecks can set their positions.
				adapter.notifyDataSetChanged();
				showChecks();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.anim_activity_fade_out);
			break;
		case R.id.tv_add_knowledge_point: {
			String point = pointInput.getText().toString().trim();
			if (point.length() == 0) {
				Toast.makeText(this, R.string.knowledge_point_empty, Toast.LENGTH_SHORT).show();
				break;
			}
			// A point may not hold the "," that separates the points of a topic.
			point = point.replace(",", " ").replace("，", " ");
			// A typed point that is already listed is only checked, not added a second time.
			addPoint(point, true);
			pointInput.setText("");
			adapter.notifyDataSetChanged();
			showChecks();
			break;
		}
		case R.id.btn_common: {
			ArrayList<String> result = new ArrayList<String>();
			// The result follows list order, not check order: with points [A,B,C], checking C and
			// then A gives [A,C].
			for (String point : points) {
				if (checked.contains(point)) {
					result.add(point);
				}
			}
			Intent data = new Intent();
			data.putExtra("result", result);
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(0, R.anim.anim_activity_fade_out);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onResult(int event, ApiRequest request) {
	}

	/**
	 * Walks the tree depth-first, so each node's name comes before its children's names.
	 */
	private void addTreePoints(List<TreeNode> nodes) {
		if (nodes == null) {
			return;
		}
		for (TreeNode node : nodes) {
			if (node != null) {
				addPoint(node.name, false);
				addTreePoints(node.children);
			}
		}
	}

	/**
	 * Empty names are skipped and a repeated point keeps its first position; check only ever adds
	 * a check and never removes one.
	 */
	private void addPoint(String point, boolean check) {
		if (TextUtils.isEmpty(point)) {
			return;
		}
		if (!points.contains(point)) {
			points.add(point);
		}
		if (check && !checked.contains(point)) {
			checked.add(point);
		}
	}

	/**
	 * Called after each change to points or checked, to bring the list view back in line with
	 * them.
	 */
	private void showChecks() {
		for (int i = 0; i < points.size(); i++) {
			listView.setItemChecked(i, checked.contains(points.get(i)));
		}
	}
}
