/*
 * Shows the signed-in user's help requests as a paged list with cover thumbnails, and lets the
 * user open or remove one. initViews dispatches a HelpTopicTask, and onResult stores the returned
 * list in helpList and posts a message to the handler. The handler copies the first five entries
 * into displayedList and refreshes the adapter, which reads only displayedList. Each
 * pull-to-refresh appends the next five entries through loadMoreItems, with displayOffset marking
 * the next entry to copy. Removal goes through a confirmation dialog and a second HelpTopicTask,
 * and the displayed page is rebuilt once onResult drops the topic from helpList.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.HelpInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.HelpTopicTask;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;
import com.pridevio.view.CustomAlertDialog;
import com.pridevio.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyHelpActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadMoreListener {

	private SwipeRefreshLayout refreshLayout;
	private static final int MSG_REFRESH_LIST = 0;
	private static final int MSG_APPEND_LIST = 1;
	private TextView backButton;
	private TextView titleView;
	private ListView listView;
	private View emptyView;
	private TopicAdapter adapter;

	/**
	 * Full result of the last list request. Entries are copied from here into displayedList and
	 * are never bound to rows directly.
	 */
	private List<HelpInfo> helpList = new ArrayList<HelpInfo>();
	private DataManager userManager;
	private ImageCache imageCache;
	private UserInfo currentUser;

	private static final int MSG_NO_NETWORK = 2;

	/**
	 * The adapter's backing list, which grows by up to five entries per loadMoreItems call.
	 * displayOffset is the index in helpList of the next entry to copy.
	 */
	private List<HelpInfo> displayedList = new ArrayList<HelpInfo>();
	private int displayOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_help_activity);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int resultCode, ApiRequest request) {
		switch (resultCode) {
		case 192:
			// Code 192 replaces helpList as a whole. topicCount is kept in step because getView
			// numbers rows from it.
			helpList = ((HelpTopicTask) request).getHelpInfos();
			topicCount = helpList.size();
			handler.sendEmptyMessage(MSG_REFRESH_LIST);
			break;
		case 191:
			handler.sendEmptyMessage(MSG_APPEND_LIST);
			break;
		case 203:
			// Code 203 carries the id of a removed topic. The loop keeps the last entry whose
			// topicId matches, or null if none does.
			long topicId = ((HelpTopicTask) request).getTopicId();
			HelpInfo helpInfo = null;
			if (helpList != null) {
				for (int i = 0; i < helpList.size(); i++) {
					helpInfo = helpList.get(i).topicId == topicId ? helpList.get(i) : helpInfo;
				}
			}
			if (helpInfo != null) {
				// After the removal the displayed page is rebuilt from index 0, so only the first
				// five remaining entries are shown. For example, with 9 left, rows 0 to 4 are
				// shown until the next pull.
				helpList.remove(helpInfo);
				topicCount = helpList.size();
				if (displayedList != null) {
					displayedList.clear();
					displayOffset = 0;
					loadMoreItems();
				}
			}
			// The handler refreshes the adapter and shows the success toast even when no matching
			// entry was found.
			handler.sendEmptyMessage(203);
			break;
		case 204:
			// Code 204 keeps the request's error message in resultMessage and posts the failure
			// toast.
			resultMessage = ((HelpTopicTask) request).getErrorMsg();
			handler.sendEmptyMessage(204);
			break;
		default:
			break;
		}
	}

	@SuppressLint({ "InlinedApi", "ResourceAsColor" })
	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.my_help);
		titleView.setVisibility(View.VISIBLE);

		userManager = ClientApplication.getInstance().getDataManager();
		currentUser = userManager.getUserInfo(this);
		imageCache = new ImageCache(this);
		imageCache.setCacheDir(Event.TOPIC_INFO_CACHE_DIR);

		// Covers are cached in memory and on disk and drawn with corners rounded by 10.
		// topic_load_fail replaces a cover whose download fails.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).showImageOnFail(R.drawable.topic_load_fail)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		emptyView = findViewById(R.id.empty_view_layout);
		listView = (ListView) findViewById(R.id.help_topic_list);
		listView.setFocusable(false);
		adapter = new TopicAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(this);
		// Pulls are allowed from either end, and auto-load is off. New entries appear only on a
		// pull that reaches onRefresh.
		refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		refreshLayout.setAutoLoadEnabled(false);

		// The list arrives later through onResult and is shown from the handler.
		dispatchRequest(new HelpTopicTask(currentUser.pupilId, 2), this);
	}

	@Override
	public void checkNetwork() {
	}

	/**
	 * Groups one row's views; getView fills a new holder for every row it binds.
	 */
	public class TopicViewHolder {
		public ImageView coverImage1;
		public ImageView coverImage2;
		public ImageView coverImage3;
		public ImageView menuIcon;
		public TextView titleText;
		public TextView knowledgeText;
		public TextView replyText;
		public TextView timeText;
		public TextView dividerLine;
		public TextView deleteText;
	}

	class TopicAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private int count = 0;

		public TopicAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setItems(List<CreateTopicInfo> items) {
		}

		@Override
		public int getCount() {
			// The row count follows displayedList, not helpList, so only entries already copied
			// are drawn.
			count = displayedList.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return displayedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HelpInfo info = (HelpInfo) getItem(position);
			// A recycled row may lack the three cover views. In that case it is replaced by a
			// fresh topic_preview_list_item inflation before binding.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_help_list_item, null);
			}

			TopicViewHolder holder = new TopicViewHolder();
			if (info != null) {
				holder.coverImage1 = (ImageView) convertView.findViewById(R.id.topic_view);
				holder.coverImage2 = (ImageView) convertView.findViewById(R.id.topic_view1);
				holder.coverImage3 = (ImageView) convertView.findViewById(R.id.topic_view2);
				if (holder.coverImage1 == null || holder.coverImage2 == null || holder.coverImage3 == null) {
					convertView = inflater.inflate(R.layout.topic_preview_list_item, null);
					holder.coverImage1 = (ImageView) convertView.findViewById(R.id.topic_view);
					holder.coverImage2 = (ImageView) convertView.findViewById(R.id.topic_view1);
					holder.coverImage3 = (ImageView) convertView.findViewById(R.id.topic_view2);
				}

				// All three covers start hidden, so a recycled row never keeps images from the
				// topic it showed before.
				holder.coverImage1.setVisibility(View.GONE);
				holder.coverImage2.setVisibility(View.GONE);
				holder.coverImage3.setVisibility(View.GONE);
				if (info != null && !TextUtils.isEmpty(info.topicUrl)) {
					// topicUrl may hold several comma-separated paths. Only two or three paths are
					// drawn. Other counts, and an empty URL, leave the cover views hidden.
					if (info.topicUrl.contains(",")) {
						String[] paths = info.topicUrl.split(",");
						if (paths.length == 2) {
							// Each URL is the server download prefix plus the file name that
							// ImageCache extracts from the stored path.
							String url = ServerConfig.downloadUrlPrefix + ImageCache.getFileName(paths[0]);

							ImageLoader.getInstance().displayImage(url, holder.coverImage1, imageOptions,
									imageListener);
							holder.coverImage1.setVisibility(View.VISIBLE);
							url = ServerConfig.downloadUrlPrefix + ImageCache.getFileName(paths[1]);
							ImageLoader.getInstance().displayImage(url, holder.coverImage2, imageOptions,
									imageListener);
							holder.coverImage2.setVisibility(View.VISIBLE);
							holder.coverImage3.setVisibility(View.GONE);
						} else if (paths.length == 3) {
							String url = ServerConfig.downloadUrlPrefix + ImageCache.getFileName(paths[0]);
							ImageLoader.getInstance().displayImage(url, holder.coverImage1, imageOptions,
									imageListener);
							holder.coverImage1.setVisibility(View.VISIBLE);
							url = ServerConfig.downloadUrlPrefix + ImageCache.getFileName(paths[1]);
							ImageLoader.getInstance().displayImage(url, holder.coverImage2, imageOptions,
									imageListener);
							holder.coverImage2.setVisibility(View.VISIBLE);
							url = ServerConfig.downloadUrlPrefix + ImageCache.getFileName(paths[2]);
							ImageLoader.getInstance().displayImage(url, holder.coverImage3, imageOptions,
									imageListener);
							holder.coverImage3.setVisibility(View.VISIBLE);
						}
					} else {
						// A value without a comma is a single path and fills only the first cover.
						String url = ServerConfig.downloadUrlPrefix + ImageCache.getFileName(info.topicUrl);
						ImageLoader.getInstance().displayImage(url, holder.coverImage1, imageOptions,
								imageListener);
						holder.coverImage1.setVisibility(View.VISIBLE);
						holder.coverImage2.setVisibility(View.GONE);
						holder.coverImage3.setVisibility(View.GONE);
					}
				}

				holder.knowledgeText = (TextView) convertView.findViewById(R.id.topic_knowledge_point_tv);
				holder.menuIcon = (ImageView) convertView.findViewById(R.id.topic_learn_meun);
				holder.menuIcon.setVisibility(View.GONE);
				holder.dividerLine = (TextView) convertView.findViewById(R.id.topic_preview_divide_line);
				// The first row has no divider above it.
				if (position == 0) {
					holder.dividerLine.setVisibility(View.GONE);
				} else {
					holder.dividerLine.setVisibility(View.VISIBLE);
				}

				// Rows are numbered downward from topicCount, and numbers below 10 get a leading
				// zero. With 12 topics, position 0 shows "12" and position 5 shows "07".
				int posi = topicCount - position;
				String ord = posi + "";
				String knowledgePoint = info.knowledgePoint == null ? "" : info.knowledgePoint;
				if (posi < 10) {
					posi++;
					ord = "0" + ord;
				}

				// A null or empty knowledge point is shown as a fixed placeholder label after the
				// number.
				if ("".equals(knowledgePoint)) {
					holder.knowledgeText.setVisibility(View.VISIBLE);
					holder.knowledgeText.setText(ord + "  " + "未指定知识点");
				} else {
					holder.knowledgeText.setVisibility(View.VISIBLE);
					holder.knowledgeText.setText(ord + "  " + knowledgePoint);
				}

				holder.timeText = (TextView) convertView.findViewById(R.id.topic_time);
				Time time = new Time();
				// Time.month is zero-based, hence the +1. A March 7 timestamp at 14:30 shows as
				// "3.7 14:30".
				time.set(info.addUrgentTime);
				String timeFormat = time.month + 1 + "." + time.monthDay + " " + time.hour + ":" + time.minute;
				holder.timeText.setText(timeFormat);

				holder.deleteText = (TextView) convertView.findViewById(R.id.delete_help);
				// The listener captures this row's info, so the dialog removes the topic the row
				// was bound to.
				holder.deleteText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showRemoveDialog(info);
					}
				});
				holder.replyText = (TextView) convertView.findViewById(R.id.help_reply);
				// Replies are counted as study plans plus courses: 2 plans and 1 course show 3.
				// With both zero, the no-reply text is used instead.
				if (info.courseNum == 0 && info.studyPlanNum == 0) {
					holder.replyText.setText(R.string.topic_no_reply);
				} else {
					holder.replyText.setText(
							String.format(context.getResources().getString(R.string.topic_reply_format),
									(info.studyPlanNum + info.courseNum)));
				}

				// The tag is how onItemClick finds the topic for a tapped row.
				convertView.setTag(info);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows bound without an info carry no tag and ignore taps.
		HelpInfo helpInfo = (HelpInfo) view.getTag();
		if (helpInfo != null) {
			Intent intent = new Intent(this, TopicViewActivityNew.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("topicInfo", helpInfo);
			SubjectInfo info = null;
			List<SubjectInfo> subjects = SubjectManager.getInstance().getSubjects();
			// Picks the subject whose type matches the topic's, and the last match wins. If none
			// matches, a null subjectInfo is passed to the next screen.
			for (int i = 0; i < subjects.size(); i++) {
				info = subjects.get(i).subjectType
						.equals(helpInfo.subjectType)
								? subjects.get(i) : info;
			}
			bundle.putSerializable("subjectInfo", info);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more only stops the refresh indicator and adds no entries.
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onRefresh() {
		// A pull appends the next five entries from helpList, refreshes the rows, then clears both
		// indicators in the same pass.
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setLoading(true);
				loadMoreItems();
				adapter.notifyDataSetChanged();
				refreshLayout.setLoading(false);
				refreshLayout.setRefreshing(false);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first page is copied only once a full list has arrived. The empty view is
			// attached here, so it cannot show before the first result.
			case MSG_REFRESH_LIST:
				loadMoreItems();
				adapter.notifyDataSetChanged();
				listView.setEmptyView(emptyView);
				break;
			case MSG_APPEND_LIST:
				adapter.notifyDataSetChanged();
				listView.setEmptyView(emptyView);
				break;
			case MSG_NO_NETWORK:
				Toast.makeText(MyHelpActivity.this, "无网络连接!", Toast.LENGTH_SHORT).show();
				break;
			// Codes 203 and 204 reuse the onResult values as message ids.
			case 203:
				adapter.notifyDataSetChanged();
				Toast.makeText(MyHelpActivity.this, "移除成功!", Toast.LENGTH_SHORT).show();
				break;
			case 204:
				Toast.makeText(MyHelpActivity.this, "移除求助失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// Moves up to five more items from helpList into the displayed list.
	private void loadMoreItems() {
		// Stops at the end of helpList. With 12 entries and displayOffset 10, only entries 10 and
		// 11 are added and the offset ends at 12. An empty helpList adds nothing.
		int listSize = helpList.size();
		for (int i = 0; i < 5; i++) {
			if (displayOffset > listSize - 1) {
				return;
			}
			displayedList.add(helpList.get(displayOffset++));
		}
	}

	DisplayImageOptions imageOptions;
	private int topicCount = 0;
	private String resultMessage;
	/**
	 * One shared listener sizes every cover view, both while loading and after loading.
	 */
	private ImageLoadingListener imageListener = new TopicImageLoadingListener();
	private static class TopicImageLoadingListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Keeps the bitmap's aspect ratio at a fixed width of screen width minus 58 dp. On a
			// 1080-pixel screen at density 3 the width is 906, and a 600×400 image gets height
			// 604.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (imageView != null) {
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					params.width = ClientApplication.getScreenWidth()
							- (int) (58 * CommonUtils.density);
					params.height = (int) ((float) params.width
							/ loadedImage.getWidth() * loadedImage
								.getHeight());
					imageView.setLayoutParams(params);
				}
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			ImageView imageView = (ImageView) view;
			if (imageView != null) {
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				// While loading, the view gets the same width, a placeholder height of 251 dp and
				// the topic_loading image.
				params.width = ClientApplication.getScreenWidth() - (int) (58 * CommonUtils.density);
				params.height = (int) (251 * CommonUtils.density);
				imageView.setLayoutParams(params);
				imageView.setImageResource(R.drawable.topic_loading);
			}
		}
	}

	public void showRemoveDialog(final HelpInfo helpInfo) {
		new CustomAlertDialog.AlertBuilder(this).setTitle("移出提示")
				.setMessage("是否要将该题从求助列表中移除?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Operation 3 on the topic id requests removal. The list changes only when
						// onResult later receives code 203.
						HelpTopicTask task = new HelpTopicTask(helpInfo.topicId, 3);
						dispatchRequest(task, MyHelpActivity.this);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).build().show();
	}
}
