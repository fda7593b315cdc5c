/*
 * The home feed (MainPageFragment): numbered sections shown one after another in one list.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.myapplication.adapter.BannerAdapter;
import com.myapplication.adapter.SubjectAdapter;
import com.pridevio.activity.RankingListActivity;
import com.pridevio.common.SelectableItem;
import com.pridevio.common.SignInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sections by key: 1 banner (BannerAdapter), 2 subjects (SubjectAdapter), 3 sign-in (SignInfo),
 * 4 today's study (SelectableItem: id the hours, title the interruptions, url the rank text),
 * 5 a gap, 6 the courses' header, 7 "no courses", 8 the courses (a RecyclerView.Adapter whose
 * rows become rows here), 9 the topics' header, 10 "no topics", 11 the topics (likewise). 7 shows
 * only while courses are not shown and 8 only while they are; 10 and 11 the same with topics.
 * Sign-in and study need an account and are left out for a guest. The banner turns its page
 * every 5 s unless its adapter is paused or this adapter is stopped.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int SECTION_BANNER = 1;
	private static final int SECTION_SUBJECTS = 2;
	private static final int SECTION_SIGN = 3;
	private static final int SECTION_STUDY = 4;
	private static final int SECTION_GAP = 5;
	private static final int SECTION_COURSE_HEADER = 6;
	private static final int SECTION_NO_COURSE = 7;
	private static final int SECTION_COURSES = 8;
	private static final int SECTION_TOPIC_HEADER = 9;
	private static final int SECTION_NO_TOPIC = 10;
	private static final int SECTION_TOPICS = 11;
	/** View type of the "loading more" row at the end. */
	private static final int TYPE_MORE = 100;
	private static final long BANNER_INTERVAL = 5000;

	private final Context context;
	private final TreeMap<Integer, Object> sections = new TreeMap<Integer, Object>();
	/** The rows: {section key, index within the section}. */
	private final List<int[]> rows = new ArrayList<int[]>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private UserInfo user;
	private boolean showCourses;
	private boolean showTopics;
	private boolean hasMore;
	private boolean stopped;

	public HomeAdapter(Context context) {
		this.context = context;
	}

	/** Sets (or replaces) a section's data; null for a section without data of its own. */
	public void setSection(Integer key, Object data) {
		sections.put(key, data);
		notifyDataSetChanged();
	}

	/** Redraws after a section's data changed in place. */
	public void notifySection(Integer key) {
		notifyDataSetChanged();
	}

	/** The logged-in user, null for a guest. */
	public void setUser(UserInfo user) {
		this.user = user;
		notifyDataSetChanged();
	}

	public void setShowCourses(boolean showCourses) {
		this.showCourses = showCourses;
		notifyDataSetChanged();
	}

	public void setShowTopics(boolean showTopics) {
		this.showTopics = showTopics;
		notifyDataSetChanged();
	}

	/** Whether a "loading more" row ends the list. */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		notifyDataSetChanged();
	}

	public boolean isLoadingMore() {
		return hasMore;
	}

	/** Drops every section, before they are set again. */
	public void reset() {
		sections.clear();
		showCourses = false;
		showTopics = false;
		hasMore = false;
		notifyDataSetChanged();
	}

	/** Stops turning the banner. */
	public void stop() {
		stopped = true;
	}

	/** Turns the banner again after stop. */
	public void restart() {
		stopped = false;
		notifyDataSetChanged();
	}

	/** Stops the banner and forgets what it was about to do. */
	public void release() {
		stopped = true;
		handler.removeCallbacksAndMessages(null);
	}

	private void buildRows() {
		rows.clear();
		for (Map.Entry<Integer, Object> entry : sections.entrySet()) {
			int key = entry.getKey();
			Object data = entry.getValue();
			if ((key == SECTION_SIGN || key == SECTION_STUDY) && user == null
					|| key == SECTION_NO_COURSE && showCourses || key == SECTION_COURSES && !showCourses
					|| key == SECTION_NO_TOPIC && showTopics || key == SECTION_TOPICS && !showTopics) {
				continue;
			}
			if (key == SECTION_COURSES || key == SECTION_TOPICS) {
				int count = data instanceof RecyclerView.Adapter ? ((RecyclerView.Adapter<?>) data).getItemCount() : 0;
				for (int i = 0; i < count; i++) {
					rows.add(new int[] { key, i });
				}
			} else {
				rows.add(new int[] { key, 0 });
			}
		}
		if (hasMore) {
			rows.add(new int[] { TYPE_MORE, 0 });
		}
	}

	@Override
	public int getItemCount() {
		buildRows();
		return rows.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (rows.size() <= position) {
			buildRows();
		}
		return rows.get(position)[0];
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (viewType) {
		case SECTION_BANNER:
			return new BannerHolder(inflater.inflate(R.layout.item_home_banner, parent, false));
		case SECTION_SUBJECTS:
			return new SubjectsHolder(inflater.inflate(R.layout.item_home_subjects, parent, false));
		case SECTION_SIGN:
			return new RowHolder(inflater.inflate(R.layout.item_home_sign, parent, false));
		case SECTION_STUDY:
			return new RowHolder(inflater.inflate(R.layout.item_home_study, parent, false));
		case SECTION_COURSES:
		case SECTION_TOPICS:
			return ((RecyclerView.Adapter) sections.get(viewType)).onCreateViewHolder(parent, 0);
		case SECTION_GAP:
			return new RowHolder(inflater.inflate(R.layout.item_home_gap, parent, false));
		default:
			return new RowHolder(inflater.inflate(R.layout.item_home_text, parent, false));
		}
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int[] row = rows.get(position);
		Object data = sections.get(row[0]);
		switch (row[0]) {
		case SECTION_BANNER:
			((BannerHolder) holder).bind((BannerAdapter) data);
			break;
		case SECTION_SUBJECTS:
			((SubjectsHolder) holder).bind((SubjectAdapter) data);
			break;
		case SECTION_SIGN:
			bindSign(holder.itemView, (SignInfo) data);
			break;
		case SECTION_STUDY:
			bindStudy(holder.itemView, (SelectableItem) data);
			break;
		case SECTION_COURSES:
		case SECTION_TOPICS:
			((RecyclerView.Adapter) data).onBindViewHolder(holder, row[1]);
			break;
		case SECTION_COURSE_HEADER:
			setText(holder.itemView, "今日微课");
			break;
		case SECTION_NO_COURSE:
			setText(holder.itemView, "今天还没有新的微课");
			break;
		case SECTION_TOPIC_HEADER:
			setText(holder.itemView, "今日错题");
			break;
		case SECTION_NO_TOPIC:
			setText(holder.itemView, "今天还没有录入错题");
			break;
		case TYPE_MORE:
			setText(holder.itemView, "正在加载…");
			break;
		default:
			break;
		}
	}

	private void setText(View row, String text) {
		((TextView) row.findViewById(R.id.home_text)).setText(text);
	}

	private void bindSign(View row, SignInfo signInfo) {
		TextView state = (TextView) row.findViewById(R.id.home_sign_state);
		if (signInfo == null) {
			state.setText("今天还没有签到");
		} else if (signInfo.signed) {
			state.setText("今日已签到，连续签到" + signInfo.continousDays + "天");
		} else {
			state.setText("今天还没有签到");
		}
	}

	private void bindStudy(View row, SelectableItem state) {
		String hours = state == null || TextUtils.isEmpty(state.id) ? "0" : state.id;
		String interrupts = state == null || TextUtils.isEmpty(state.title) ? "0" : state.title;
		((TextView) row.findViewById(R.id.home_study_time)).setText("今日学习" + hours + "小时");
		((TextView) row.findViewById(R.id.home_study_interrupts)).setText("被打断" + interrupts + "次");
		((TextView) row.findViewById(R.id.home_study_rank)).setText(state == null || TextUtils.isEmpty(state.url) ? ""
				: "全国第" + state.url + "名");
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, RankingListActivity.class));
			}
		});
	}

	private static class RowHolder extends RecyclerView.ViewHolder {
		RowHolder(View itemView) {
			super(itemView);
		}
	}

	/** The banner's pager; it turns to the next page every 5 s while shown. */
	private class BannerHolder extends RecyclerView.ViewHolder implements Runnable {

		private final ViewPager pager;
		private final TextView emptyView;
		private BannerAdapter bannerAdapter;

		BannerHolder(View itemView) {
			super(itemView);
			pager = (ViewPager) itemView.findViewById(R.id.home_banner_pager);
			emptyView = (TextView) itemView.findViewById(R.id.home_banner_empty);
		}

		void bind(BannerAdapter adapter) {
			if (pager.getAdapter() != adapter) {
				pager.setAdapter(adapter);
			}
			bannerAdapter = adapter;
			emptyView.setVisibility(adapter == null || adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			handler.removeCallbacks(this);
			handler.postDelayed(this, BANNER_INTERVAL);
		}

		@Override
		public void run() {
			if (bannerAdapter != null && !bannerAdapter.paused && !stopped && bannerAdapter.getCount() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % bannerAdapter.getCount());
			}
			if (!stopped) {
				handler.postDelayed(this, BANNER_INTERVAL);
			}
		}
	}

	/** The subjects in four columns. */
	private class SubjectsHolder extends RecyclerView.ViewHolder {

		private final RecyclerView grid;

		SubjectsHolder(View itemView) {
			super(itemView);
			grid = (RecyclerView) itemView.findViewById(R.id.home_subject_grid);
			grid.setLayoutManager(new GridLayoutManager(context, 4));
			grid.setNestedScrollingEnabled(false);
		}

		void bind(SubjectAdapter adapter) {
			if (grid.getAdapter() != adapter) {
				grid.setAdapter(adapter);
			} else if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
