/*
 * Rows of the pupil's classes on the class ranking page; tapping one opens that class's ranking.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.common.ClassInfo;
import com.pridevio.cuotiben.R;

import java.util.List;

/** Rows are in the order of the list given, so a row's position is its index in that list. */
public class ClassRankAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<ClassInfo> classes;

    public ClassRankAdapter(Context context, List<ClassInfo> classes) {
        inflater = LayoutInflater.from(context);
        this.classes = classes;
    }

    public void setData(List<ClassInfo> classes) {
        this.classes = classes;
        notifyDataSetChanged();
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
            convertView = inflater.inflate(R.layout.item_class_rank, parent, false);
        }
        ClassInfo info = classes.get(position);
        ((TextView) convertView.findViewById(R.id.tv_class_name)).setText(info.className);
        ((TextView) convertView.findViewById(R.id.tv_class_teacher)).setText(
                info.grade + " " + info.subjectName + "  教师：" + info.teacherName);
        return convertView;
    }
}
