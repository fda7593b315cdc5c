/*
 * Rows of the home page's micro courses of today (MainPageFragment section 8).
 */
package com.myapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.common.MicroCourseInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivityForMicroCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * Title, subject and author of each course. A tap plays it in MediaPlayActivityForMicroCourse
 * with the whole list, as the other course lists do.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseHolder> {

	private final Context context;
	/**
	 * Holds the constructor's own copy of the given list, so later changes to the caller's list do
	 * not show here; a null list gives an empty adapter. This same list is also handed to the
	 * player on a tap.
	 */
	private final ArrayList<MicroCourseInfo> courses = new ArrayList<MicroCourseInfo>();

	public CourseAdapter(Context context, List<MicroCourseInfo> courses) {
		this.context = context;
		if (courses != null) {
			this.courses.addAll(courses);
		}
	}

	@Override
	public int getItemCount() {
		return courses.size();
	}

	@Override
	public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CourseHolder(LayoutInflater.from(context).inflate(R.layout.item_home_course, parent, false));
	}

	@Override
	public void onBindViewHolder(CourseHolder holder, final int position) {
		// The position is captured as final for the click listener; because the list never changes
		// after construction, the captured index always matches the course shown in this row.
		final MicroCourseInfo course = courses.get(position);
		holder.titleView.setText(course.title);
		holder.subjectView.setText(course.subjectName);
		holder.authorView.setText(course.sendUserName);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The player gets the tapped course's id and head picture id, plus the whole list,
				// its size and the tapped index, so it can page through all courses from the one
				// tapped.
				Intent intent = new Intent(context, MediaPlayActivityForMicroCourse.class);
				intent.putExtra("course_id", course.courseId);
				intent.putExtra("headUrlId", course.headUrlId);
				// Always equal to the size of the micro_infos list sent next, e.g. 5 courses give
				// micNumber 5 and curPosition 0 to 4.
				intent.putExtra("micNumber", courses.size());
				intent.putExtra("micro_infos", courses);
				intent.putExtra("curPosition", position);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Finds the three text views once per row view, so binding only sets their text.
	 */
	static class CourseHolder extends RecyclerView.ViewHolder {

		final TextView titleView;
		final TextView subjectView;
		final TextView authorView;

		CourseHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.course_title);
			subjectView = (TextView) itemView.findViewById(R.id.course_subject);
			authorView = (TextView) itemView.findViewById(R.id.course_author);
		}
	}
}
