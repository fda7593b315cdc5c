/*
 * A list of news (the main screen's "news" tab, and NewsListActivity for one type).
 */
package com.pridevio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pridevio.activity.news.NewsContentActivity;
import com.pridevio.common.ServerConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.model.response.news.RsNewsListModel;
import com.pridevio.request2.NewsListRequest;
import com.pridevio.view.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Argument "type" picks the news kind (1 兴趣部落, 2 学神攻略); without it every kind is listed.
 * Pages of 10 through NewsListRequest; pull down reloads, pull up loads the next page. A tap opens
 * the news item in NewsContentActivity.
 */
public class NewsFragment extends BasicFragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadMoreListener {

	/**
	 * Read in onActivityCreated; when the argument is missing or 0, load sends no "type" field, so
	 * the server lists every kind.
	 */
	public static final String ARG_TYPE = "type";
	/**
	 * Also marks the last page: a reply shorter than 10 items means nothing follows.
	 */
	private static final int PAGE_SIZE = 10;

	private View rootView;
	private ListView listView;
	private SwipeRefreshLayout swipeRefresh;
	private final List<RsNewsListModel.News> newsList = new ArrayList<RsNewsListModel.News>();
	private NewsAdapter adapter;
	private int type;
	/** Page asked for last; pages count from 1. */
	private int page;
	/**
	 * Recomputed on each successful reply and cleared by onRefresh; while it is true, onLoadMore
	 * only ends the pull-up indicator and sends no request.
	 */
	private boolean noMoreData;

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the fragment, and
	 * NewsListRequest posts 200 with the RsNewsListModel in obj on success, or 201 with a text on
	 * failure. Every message first hides the progress bar and both swipe indicators, whatever its
	 * what.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getProgressBar() != null) {
				getProgressBar().setVisibility(View.GONE);
			}
			swipeRefresh.setRefreshing(false);
			swipeRefresh.setLoading(false);
			switch (msg.what) {
			case 200:
				RsNewsListModel model = (RsNewsListModel) msg.obj;
				// page holds the page most recently asked for, so a page-1 reply replaces the list
				// and any later page is appended.
				if (page == 1) {
					newsList.clear();
				}
				newsList.addAll(model.getList());
				// With total 25: page 2 brings 10 items, the list holds 20 and more may follow;
				// page 3 brings 5, fewer than 10, so loading stops. With total 20, a full page 2
				// also stops it, because the list has reached total.
				noMoreData = model.getList().size() < PAGE_SIZE || newsList.size() >= model.total;
				adapter.notifyDataSetChanged();
				break;
			case 201:
				// Stepping back means the next pull-up asks for the same page again; page 1 is
				// never lowered to 0.
				if (page > 1) {
					page--;
				}
				showToast((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_news, container, false);
		listView = (ListView) rootView.findViewById(R.id.news_list);
		listView.setEmptyView(rootView.findViewById(R.id.news_empty));
		adapter = new NewsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setOnLoadMoreListener(this);
		swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read here rather than in onCreateView, before the first page is requested.
		type = getArguments() != null ? getArguments().getInt(ARG_TYPE, 0) : 0;
		if (getProgressBar() != null) {
			getProgressBar().setVisibility(View.VISIBLE);
		}
		load(1);
	}

	/**
	 * Records page before sending, so the handler can tell a reload (page 1) from an appended
	 * page.
	 */
	private void load(int pageNum) {
		page = pageNum;
		Map<String, String> params = new HashMap<String, String>();
		if (type > 0) {
			params.put("type", String.valueOf(type));
		}
		params.put("pageNum", String.valueOf(pageNum));
		params.put("pageSize", String.valueOf(PAGE_SIZE));
		new NewsListRequest(context, handler).load(params);
	}

	@Override
	public void onRefresh() {
		// Clears any earlier end-of-list state, so pull-up works again after a reload.
		noMoreData = false;
		load(1);
	}

	@Override
	public void onLoadMore() {
		if (noMoreData) {
			swipeRefresh.setLoading(false);
		} else {
			load(page + 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, NewsContentActivity.class);
		// position indexes newsList directly, which matches the adapter only because the list has
		// no header views.
		intent.putExtra(NewsContentActivity.EXTRA_NEWS_ID, newsList.get(position).id);
		startActivity(intent);
	}

	/** Title, summary, author and date, likes and comments, and the cover of each item. */
	private class NewsAdapter extends BaseAdapter {

		/**
		 * createTime is passed to new Date, so it is taken as milliseconds since the epoch.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return newsList.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
			}
			RsNewsListModel.News news = newsList.get(position);
			((TextView) convertView.findViewById(R.id.news_title)).setText(news.title);
			((TextView) convertView.findViewById(R.id.news_summary)).setText(news.summary);
			((TextView) convertView.findViewById(R.id.news_info)).setText(news.author + "  "
					+ dateFormat.format(new Date(news.createTime)) + "  赞" + news.likeCount + "  评论" + news.commentCount);
			ImageView cover = (ImageView) convertView.findViewById(R.id.news_cover);
			// Cleared first so a recycled row does not keep the previous item's cover when this
			// item has none or its image is still loading.
			cover.setImageDrawable(null);
			if (!TextUtils.isEmpty(news.cover)) {
				// cover is a server path, made into a URL by prefixing downloadUrlPrefix.
				ImageLoader.getInstance().displayImage(ServerConfig.downloadUrlPrefix + news.cover, cover);
			}
			return convertView;
		}
	}
}
