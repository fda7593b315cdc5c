/*
 * Rows of the home page's topics of today (MainPageFragment section 11), shown by
 * TodayTopicViewHolder.
 */
package com.myapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.view.topic.TodayTopicViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are numbered from 1; a tap opens the topic in TopicViewActivityNew with the others to page
 * through.
 */
public class TopicAdapter extends RecyclerView.Adapter<TodayTopicViewHolder> {

	private final Context context;
	private final List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();

	public TopicAdapter(Context context, List<CreateTopicInfo> topics) {
		this.context = context;
		if (topics != null) {
			this.topics.addAll(topics);
		}
	}

	@Override
	public int getItemCount() {
		return topics.size();
	}

	@Override
	public TodayTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TodayTopicViewHolder(LayoutInflater.from(context).inflate(R.layout.main_page_today_topic_view, parent, false),
				context);
	}

	@Override
	public void onBindViewHolder(TodayTopicViewHolder holder, int position) {
		holder.setTopics(topics);
		holder.setDisplayNumber(position + 1);
		holder.bindData(topics.get(position));
	}
}
