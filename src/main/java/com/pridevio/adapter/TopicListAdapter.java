/*
 * Rows of topics (own topics, drafts, or the example topics of micro courses): first picture,
 * subject, date and a detail line; in edit mode each row has a check box.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Rows follow the list's order with no header rows, so a row's position indexes the list.
 */
public class TopicListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<CreateTopicInfo> topics;
	/** Topic mode shows the error count, micro course mode the knowledge point. */
	private boolean microCourseMode = false;
	/** Shows the source label ("微课") of each row. */
	private boolean microCourseOptions = false;
	private boolean editMode = false;
	/** Positions checked in edit mode. */
	private Set<Integer> checked = new HashSet<Integer>();
	private DisplayImageOptions imageOptions;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public TopicListAdapter(Context context, List<CreateTopicInfo> topics) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.topics = topics == null ? new ArrayList<CreateTopicInfo>() : topics;
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.topic_loading)
				.showImageOnFail(R.drawable.topic_load_fail).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void setTopicMode() {
		microCourseMode = false;
	}

	public void setMicroCourseMode() {
		microCourseMode = true;
	}

	public void enableMicroCourseOptions() {
		microCourseOptions = true;
	}

	/** Shows this list (kept, not copied); checks are cleared. */
	public void setData(List<CreateTopicInfo> topics) {
		this.topics = topics == null ? new ArrayList<CreateTopicInfo>() : topics;
		checked.clear();
		notifyDataSetChanged();
	}

	/** Shows or hides the check boxes; leaving edit mode clears the checks. */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		if (!editMode) {
			checked.clear();
		}
		notifyDataSetChanged();
	}

	public void toggleChecked(int position) {
		if (!checked.remove(position)) {
			checked.add(position);
		}
		notifyDataSetChanged();
	}

	public void setAllChecked(boolean all) {
		checked.clear();
		if (all) {
			for (int i = 0; i < topics.size(); i++) {
				checked.add(i);
			}
		}
		notifyDataSetChanged();
	}

	/** True when there are rows and every one is checked. */
	public boolean isAllChecked() {
		return topics.size() > 0 && checked.size() == topics.size();
	}

	/** The checked topics in list order. */
	public List<CreateTopicInfo> getCheckedTopics() {
		List<CreateTopicInfo> list = new ArrayList<CreateTopicInfo>();
		for (int i = 0; i < topics.size(); i++) {
			if (checked.contains(i)) {
				list.add(topics.get(i));
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topic_list_item, parent, false);
		}
		CreateTopicInfo topic = topics.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_topic_image);
		TextView subject = (TextView) convertView.findViewById(R.id.tv_topic_subject);
		TextView time = (TextView) convertView.findViewById(R.id.tv_topic_time);
		TextView info = (TextView) convertView.findViewById(R.id.tv_topic_info);
		TextView source = (TextView) convertView.findViewById(R.id.tv_topic_source);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_topic_check);

		subject.setText(CommonUtils.getSubjectName(topic.mSubjectType));
		time.setText(topic.mCreateTime > 0 ? dateFormat.format(new Date(topic.mCreateTime)) : "");
		if (microCourseMode) {
			info.setText(topic.mKnowledgePoint);
		} else {
			info.setText(String.format(context.getString(R.string.topic_error_num), topic.mErrorNum));
		}
		source.setText(topic.topicSource);
		source.setVisibility(microCourseOptions && !TextUtils.isEmpty(topic.topicSource) ? View.VISIBLE : View.GONE);
		check.setVisibility(editMode ? View.VISIBLE : View.GONE);
		check.setChecked(checked.contains(position));

		// The first picture key names the picture on the server's download path.
		String key = topic.mTopUrlKey == null ? "" : topic.mTopUrlKey.split(",")[0];
		if (TextUtils.isEmpty(key)) {
			image.setImageResource(R.drawable.topic_load_fail);
		} else {
			ImageLoader.getInstance().displayImage(ServerConfig.downloadUrlPrefix + ImageCache.getFileName(key),
					image, imageOptions);
		}
		return convertView;
	}
}
