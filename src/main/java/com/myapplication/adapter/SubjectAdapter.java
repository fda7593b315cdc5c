/*
 * Cells of the home page's subjects (MainPageFragment section 2).
 */
package com.myapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell per subject, tagged with its SubjectInfo. A tap opens the subject on the main screen,
 * or asks a guest to log in.
 */
public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectHolder> {

	private List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();

	public SubjectAdapter(List<SubjectInfo> subjects) {
		setSubjects(subjects);
	}

	public void setSubjects(List<SubjectInfo> subjects) {
		// Keeps the caller's list object itself rather than a copy, so the caller must call this
		// again after changing it; null becomes an empty list, and every cell is redrawn.
		this.subjects = subjects != null ? subjects : new ArrayList<SubjectInfo>();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return subjects.size();
	}

	@Override
	public SubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SubjectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_subject, parent, false));
	}

	@Override
	public void onBindViewHolder(SubjectHolder holder, int position) {
		SubjectInfo subject = subjects.get(position);
		holder.nameView.setText(subject.subjectName);
		// The tag carries the subject to the shared click handler; rebinding a recycled cell
		// replaces the tag, so a tap always uses the subject now shown.
		holder.itemView.setTag(subject);
	}

	static class SubjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		final TextView nameView;

		SubjectHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.subject_name);
			// The listener is set once per holder, not on each bind, and reads the subject from
			// the view's tag.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			// Taps do nothing unless the cell sits in MainActivity, since the prompt and subject
			// opening are that activity's methods.
			if (!(context instanceof MainActivity)) {
				return;
			}
			MainActivity host = (MainActivity) context;
			// With no stored user the tap asks for a login instead of opening the subject;
			// otherwise the tagged subject's type is opened.
			if (ClientApplication.getInstance().getDataManager().getUserInfo(context) == null) {
				host.showLoginPrompt();
			} else {
				host.openSubject(((SubjectInfo) v.getTag()).subjectType);
			}
		}
	}
}
