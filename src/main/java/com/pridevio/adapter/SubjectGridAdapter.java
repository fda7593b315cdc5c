/*
 * The subject grid: one cell per subject, tagged with its SubjectInfo, and a last "add" cell
 * with no tag.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;

public class SubjectGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();

	public SubjectGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** Shows these subjects (null shows none); the list is kept, not copied. */
	public void setSubjects(List<SubjectInfo> subjects) {
		this.subjects = subjects == null ? new ArrayList<SubjectInfo>() : subjects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return subjects.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < subjects.size() ? subjects.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.subject_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.subject_name);
		SubjectInfo subject = (SubjectInfo) getItem(position);
		if (subject != null) {
			name.setText(subject.subjectName);
		} else {
			name.setText(R.string.add_subject);
		}
		// Screens read the tapped cell's subject from the view tag; the add cell has none.
		convertView.setTag(subject);
		return convertView;
	}
}
