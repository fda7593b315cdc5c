/*
 * Rows of the public class lists (PublicClassListFragment).
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.common.PublicClassInfo;
import com.pridevio.cuotiben.R;

import java.util.List;

/**
 * Class name, subject and grade, teacher, school and number of pupils; each row carries its
 * PublicClassInfo under the tag R.id.tag_second. The list is the caller's, read at each draw.
 */
public class PublicClassAdapter extends BaseAdapter {

	private final List<PublicClassInfo> classes;
	private final Context context;

	public PublicClassAdapter(List<PublicClassInfo> classes, Context context) {
		this.classes = classes;
		this.context = context;
	}

	@Override
	public int getCount() {
		return classes == null ? 0 : classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_public_class, parent, false);
		}
		PublicClassInfo info = classes.get(position);
		((TextView) convertView.findViewById(R.id.public_class_name)).setText(info.className);
		((TextView) convertView.findViewById(R.id.public_class_subject)).setText(info.subjectName + " " + info.grade);
		((TextView) convertView.findViewById(R.id.public_class_teacher)).setText("老师：" + info.teacherName);
		((TextView) convertView.findViewById(R.id.public_class_school)).setText(info.schoolName);
		((TextView) convertView.findViewById(R.id.public_class_pupils)).setText(info.pupilNum + "名学生");
		convertView.setTag(R.id.tag_second, info);
		return convertView;
	}
}
