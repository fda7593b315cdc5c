/*
 * Rows of subjects (or knowledge points) with the number of micro courses each has, for the micro
 * course search.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.common.SubjectAndMicNumber;
import com.pridevio.cuotiben.R;

import java.util.List;

public class KnowledgeSubjectAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SubjectAndMicNumber> subjects;

	/** The list may be null (no rows yet). */
	public KnowledgeSubjectAdapter(Context context, List<SubjectAndMicNumber> subjects) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.subjects = subjects;
	}

	public void setSubjects(List<SubjectAndMicNumber> subjects) {
		this.subjects = subjects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return subjects == null ? 0 : subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_subject_and_mic_number, parent, false);
		}
		SubjectAndMicNumber item = subjects.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_subject_name);
		TextView number = (TextView) convertView.findViewById(R.id.tv_mic_number);
		// Subject rows carry a subject name; knowledge rows only a knowledge point.
		name.setText(TextUtils.isEmpty(item.subjectName) ? item.knowledgePoint : item.subjectName);
		number.setText(context.getString(R.string.mic_number_format, item.micNumber));
		return convertView;
	}
}
