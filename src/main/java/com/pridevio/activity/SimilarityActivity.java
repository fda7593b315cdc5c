/*
 * The topics similar to one topic: the pupil's stored topics of the same subject that share a
 * knowledge point with it. A tap opens them in TopicViewActivityNew.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.TopicListCallback;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Extras: "info" (the CreateTopicInfo), "is_hide_smart_sort" (default true; false shows the
 * sort button, which puts the most often wrong topics first) and "isFromTiMiaoSha" (passed on
 * to TopicViewActivityNew).
 */
public class SimilarityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The topic to compare with. If the extra is missing, checkNetwork loads nothing and the empty
	 * view shows.
	 */
	private CreateTopicInfo info;
	private boolean fromTiMiaoSha;
	/**
	 * Shared by the adapter, the sort and the tap handler. It is changed in place, so positions
	 * always match the shown rows.
	 */
	private final List<CreateTopicInfo> similarTopics = new ArrayList<CreateTopicInfo>();
	private SimilarAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_similarity);
		initViews();
		checkNetwork();
	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		info = (CreateTopicInfo) intent.getSerializableExtra("info");
		fromTiMiaoSha = intent.getBooleanExtra("isFromTiMiaoSha", false);
		// The title bar's right button is the smart sort. It stays hidden unless the caller passes
		// false.
		CommonUtils.initTitleBar(this, this, getString(R.string.title_similarity), R.string.smart_sort)
				.setVisibility(intent.getBooleanExtra("is_hide_smart_sort", true) ? View.GONE : View.VISIBLE);
		ListView listView = (ListView) findViewById(R.id.lv_similar_topics);
		adapter = new SimilarAdapter(this);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.tv_no_similar_topic));
		listView.setOnItemClickListener(this);
	}

	/** Loads the stored topics of the subject and keeps those sharing a knowledge point. */
	@Override
	public void checkNetwork() {
		if (info == null) {
			return;
		}
		// A null subject is passed to the topic loader as an empty string.
		ClientApplication.getInstance().getDataManager().loadTopics(this,
				info.mSubjectType == null ? "" : info.mSubjectType, new TopicListCallback() {
			@Override
			public void onTopicsLoaded(List<CreateTopicInfo> topics) {
				// The list is cleared before it is refilled, so a repeated load does not duplicate
				// rows.
				similarTopics.clear();
				for (CreateTopicInfo topic : topics) {
					if (isSimilar(info, topic)) {
						similarTopics.add(topic);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** Another topic (other picture) of the same subject with a knowledge point in common. */
	static boolean isSimilar(CreateTopicInfo topic, CreateTopicInfo other) {
		// No match when either topic has no knowledge points, or when both have the same picture
		// keys. The second case drops the topic itself from its own list.
		if (other == null || TextUtils.isEmpty(topic.mKnowledgePoint) || TextUtils.isEmpty(other.mKnowledgePoint)
				|| (topic.mTopUrlKey != null && topic.mTopUrlKey.equals(other.mTopUrlKey))) {
			return false;
		}
		// The subject check applies only when the first topic has a subject. Without one, topics
		// of any subject can match.
		if (!TextUtils.isEmpty(topic.mSubjectType) && !topic.mSubjectType.equals(other.mSubjectType)) {
			return false;
		}
		// Points are compared as exact strings after splitting on commas: "a,b" and "c,b" match on
		// "b", while "b" and " b" do not. Empty parts, such as the one in "a,,b", are skipped.
		List<String> points = Arrays.asList(topic.mKnowledgePoint.split(","));
		for (String point : other.mKnowledgePoint.split(",")) {
			if (point.length() > 0 && points.contains(point)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_common:
			// Sorts in place by error count, largest first: counts 2, 7, 4 become 7, 4, 2.
			Collections.sort(similarTopics, new Comparator<CreateTopicInfo>() {
				@Override
				public int compare(CreateTopicInfo a, CreateTopicInfo b) {
					return b.mErrorNum - a.mErrorNum;
				}
			});
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CreateTopicInfo topic = similarTopics.get(position);
		Intent intent = new Intent(this, TopicViewActivityNew.class);
		// The whole similar list is sent along with the tapped topic.
		intent.putExtra("topics", similarTopics.toArray(new BaseInfo[similarTopics.size()]));
		intent.putExtra("topicInfo", topic);
		List<SubjectInfo> subjects = SubjectManager.getInstance().getSubjects();
		// The loop does not stop at a match, so if several subjects share the topic's type, the
		// last one is sent. With no match, no subject extra is added.
		for (int i = 0; subjects != null && i < subjects.size(); i++) {
			if (subjects.get(i).subjectType.equals(topic.mSubjectType)) {
				intent.putExtra("subjectInfo", subjects.get(i));
			}
		}
		if (fromTiMiaoSha) {
			intent.putExtra(TopicViewActivityNew.EXTRA_FROM_TIMIAOSHA, true);
		}
		startActivity(intent);
	}

	@Override
	public void onResult(int event, ApiRequest request) {
	}

	private class SimilarAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		SimilarAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return similarTopics.size();
		}

		@Override
		public Object getItem(int position) {
			return similarTopics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_similarity_topic, parent, false);
			}
			CreateTopicInfo topic = similarTopics.get(position);
			((TextView) convertView.findViewById(R.id.tv_similar_knowledge)).setText(topic.mKnowledgePoint);
			((TextView) convertView.findViewById(R.id.tv_similar_error_num)).setText(
					String.format(getString(R.string.topic_error_num), topic.mErrorNum));
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_similar_topic);
			if (!TextUtils.isEmpty(topic.mTopUrlKey)) {
				// A topic can hold several picture keys joined by commas; only the first one is
				// shown.
				String key = topic.mTopUrlKey.split(",")[0];
				ImageLoader.getInstance().displayImage(ServerConfig.downloadUrlPrefix + ImageCache.getFileName(key), image);
			} else {
				// A recycled row without a picture cancels any pending load and clears the image,
				// so it does not keep showing the previous topic's picture.
				ImageLoader.getInstance().cancelDisplayTask(image);
				image.setImageDrawable(null);
			}
			return convertView;
		}
	}
}
