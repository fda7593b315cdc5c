/*
 * Lets the user find micro-courses either by typing a keyword or by picking a subject and then a
 * knowledge point on a separate screen. On start it requests the subject list with per-subject
 * course counts. Each keyword edit sends a search request, and a knowledge point returned from the
 * filter screen sends a filtered list request. onResult stores each response in a field (subjects,
 * courseList or message) and posts a code to handler, which hides the loading dialog and binds the
 * single ListView to either the subject adapter or the course adapter. The mode field records
 * which of the two is shown and decides what a row tap and the back key do.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.adapter.KnowledgeSubjectAdapter;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.MicroCourseListRequest;
import com.pridevio.request.MicroCourseRequest;
import com.pridevio.request.SubjectMicNumberRequest;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectAndMicNumber;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 搜索知识点
 */
public class SearchKnowledgeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the knowledge filter screen; onActivityResult acts on the returned
	 * knowledge point only when the request code matches this value.
	 */
	public static final int REQUEST_SELECT_KNOWLEDGE = 5;

	/**
	 * Both mode values are also passed to getDividerHeight, which returns 0 px for any other
	 * value.
	 */
	private static final int MODE_SUBJECTS = 3; // 学科列表
	private static final int MODE_SEARCH_RESULT = 4; // 微课列表

	private TextView backButton;
	private TextView titleView;
	private RelativeLayout searchLayout; // 搜索知识点
	private LinearLayout filterLayout; // 筛选条件
	private EditText keywordInput;
	private ListView resultList;
	private KnowledgeSubjectAdapter subjectAdapter;
	private List<SubjectAndMicNumber> subjects; // 学科名称和列表数量
	private View emptyView;
	private MicroCourseAdapter courseAdapter;
	/**
	 * Replaced by each search or filter response and handed to courseAdapter in the handler; row
	 * taps index into this field, so it must match what the adapter is showing.
	 */
	private List<MicroCourseInfo> courseList = new ArrayList<MicroCourseInfo>(); // 微课列表

	/**
	 * Error text set in onResult and shown in a toast by the handler for codes 337 and 339.
	 */
	private String message;
	private UserInfo user;
	private Dialog loadingDialog;
	/**
	 * Read by onItemClick, onClick and onBackPressed to tell whether the rows are subjects or
	 * courses.
	 */
	private int mode = MODE_SUBJECTS; // 默认是学科列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_knowledge);
		initViews();
		// initViews must run first, because checkNetwork binds adapters to resultList, which
		// initViews looks up.
		checkNetwork();
	}

	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(getString(R.string.text_search));
		titleView.setVisibility(View.VISIBLE);
		titleView.setOnClickListener(this);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search_layout);
		filterLayout = (LinearLayout) findViewById(R.id.ll_filter_layout);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		keywordInput = (EditText) findViewById(R.id.et_search_by_keyword);
		keywordInput.addTextChangedListener(keywordWatcher);
		resultList = (ListView) findViewById(R.id.lsv_micro_course);
		resultList.setOnItemClickListener(this);
	}

	@Override
	public void checkNetwork() {
		// user.pupilId is read by this request and by every later search and filter request, so
		// the user info must be available when this screen starts.
		user = ClientApplication.getInstance().getDataManager().getUserInfo(this);

		// 请求学科知识点和微课数目列表
		showLoading();
		// subjects is still null here; the adapter gets its data later through setSubjects when
		// code 336 arrives. courseAdapter is created now but is only attached once course data
		// comes back.
		subjectAdapter = new KnowledgeSubjectAdapter(this, subjects);
		resultList.setDividerHeight(getDividerHeight(MODE_SUBJECTS));
		resultList.setAdapter(subjectAdapter);
		courseAdapter = new MicroCourseAdapter(this);
		dispatchRequest(new SubjectMicNumberRequest(user.pupilId), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 返回按钮
			// In result mode, back clears the keyword, which also runs the keyword watcher, and
			// returns to the subject list with both bars shown instead of closing the screen.
			if (mode == MODE_SEARCH_RESULT) {
				keywordInput.setText("");
				showSubjectMode();
			} else {
				// The keyboard is hidden only when the window's soft input mode equals
				// SOFT_INPUT_STATE_VISIBLE; otherwise the screen just finishes.
				if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
					InputMethodManager inputMethodManager = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
				}
				finish();
			}
			break;

		case R.id.btn_cancel: // 取消搜索
			// Clearing a non-empty keyword runs afterTextChanged with empty text, which switches
			// the list back to subjects. An empty or whitespace-only field is left as it is.
			if (!TextUtils.isEmpty(keywordInput.getText().toString().trim()))
				keywordInput.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * Restores the full subject view: mode, both bars, the 1 dp divider and subjectAdapter. It is
	 * used by the back button, the back key, a cancelled filter screen and a failed filter
	 * request.
	 */
	private void showSubjectMode() {
		mode = MODE_SUBJECTS;
		searchLayout.setVisibility(View.VISIBLE);
		filterLayout.setVisibility(View.VISIBLE);
		resultList.setDividerHeight(getDividerHeight(MODE_SUBJECTS));
		resultList.setAdapter(subjectAdapter);
	}

	/**
	 * 获取不同界面的分割线的大小
	 */
	public int getDividerHeight(int mode) {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = dm.density;
		int height = 0;
		switch (mode) {
		case MODE_SUBJECTS:
			// The cast truncates. For example, density 2.0 gives 2 px for subjects and 8 * 2.0 =
			// 16 px for results, while density 0.75 gives 0 px for subjects.
			height = (int) (1.0f * density);
			break;

		case MODE_SEARCH_RESULT:
			height = (int) (8.0f * density);
			break;
		}
		return height;
	}

	/**
	 * listView Item 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (mode) {
		case MODE_SUBJECTS: // 学科列表
			// position indexes subjects directly, so subjects must be the same list the subject
			// adapter displays.
			SubjectAndMicNumber subject = subjects.get(position);
			// A subject with zero or fewer courses only shows a toast and stays in subject mode.
			if (subject.micNumber <= 0) {
				Toast.makeText(SearchKnowledgeActivity.this, "您还未创建该学科知识点的微课",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this,
						SelectFilterKnowledgeActivity.class);
				intent.putExtra("currentSubject", subject.subjectName);
				startActivityForResult(intent, REQUEST_SELECT_KNOWLEDGE); // 选择筛选的知识点
				// mode switches before the filter screen returns, so a row tap or back press in
				// the meantime already acts as result mode; onActivityResult then sets it again or
				// restores subject mode.
				mode = MODE_SEARCH_RESULT;
				// Hiding the bars is delayed by 100 ms and runs on handler's thread. Because this
				// is a posted Runnable, handleMessage is not called, so the loading dialog is not
				// hidden by it.
				handler.postDelayed(new Runnable() {
					public void run() {
						searchLayout.setVisibility(View.GONE);
						filterLayout.setVisibility(View.GONE);
					}
				}, 100);
			}
			break;

		case MODE_SEARCH_RESULT: // 搜索结果显示详情
			// position indexes courseList, which the course adapter shows in the same order.
			MicroCourseInfo courseInfo = courseList.get(position);
			Intent intent = new Intent(this,
					MediaPlayActivityForMicroCourse.class);
			intent.putExtra("course_id", courseInfo.courseId);
			intent.putExtra("headUrlId", courseInfo.headUrlId);
			// micNumber is the list size and curPosition the tapped index, which lets the player
			// find this course inside micro_infos. The Serializable cast throws ClassCastException
			// if the list's runtime class does not implement Serializable.
			intent.putExtra("micNumber", courseList.size());
			intent.putExtra("micro_infos", (Serializable) courseList);// 向微课详情传入该微课列表
			intent.putExtra("curPosition", position); // 该微课的位置到列表中去查找
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// ----------------------------------------------------
	// -------------------------事件处理-----------------
	// ----------------------------------------------------

	private TextWatcher keywordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, so each character typed sends its own search request; the
			// course list from a reply is read in onResult under code 205.
			String keyword = s.toString();
			// An empty keyword shows the subject list again without a request and without changing
			// the visibility of either bar.
			if (TextUtils.isEmpty(keyword)) {
				mode = MODE_SUBJECTS;
				resultList.setDividerHeight(getDividerHeight(MODE_SUBJECTS));
				resultList.setAdapter(subjectAdapter);
			} else {
				// 请求
				MicroCourseRequest request = new MicroCourseRequest(
						user.pupilId, 5, 0);
				request.setKeyword(keyword);
				// No loading dialog is shown for searches, but the handler still calls
				// hideLoading, which does nothing unless a dialog is showing.
				dispatchRequest(request, SearchKnowledgeActivity.this);
			}
		}
	};

	@Override
	public void onResult(int action, ApiRequest request) {
		switch (action) {
		case 205: // 获取该微课数据
			if (request instanceof MicroCourseRequest) {
				// The previous courseList object is dropped rather than cleared; the adapter keeps
				// showing it until the handler passes in the new list.
				courseList = ((MicroCourseRequest) request).getCourseList();
			}

			handler.sendEmptyMessage(205);
			break;
		case 206: // 获取微课失败
			handler.sendEmptyMessage(206);
			break;

		case 336: // 获取学科和数量数据
			if (request instanceof SubjectMicNumberRequest) {
				subjects = ((SubjectMicNumberRequest) request).getSubjects();
			}

			// An empty subject list is reported as a failure by reusing code 337 with a fixed
			// message.
			if (subjects.size() > 0)
				handler.sendEmptyMessage(336);
			else {
				message = "暂未相关知识点的微课信息";
				handler.sendEmptyMessage(337);
			}

			break;
		case 337: // 获取学科和数量失败
			if (request instanceof SubjectMicNumberRequest) {
				message = ((SubjectMicNumberRequest) request).getErrorMessage();
			}
			handler.sendEmptyMessage(337);
			break;

		case 338: // 获取栏目筛选微课信息成功
			// The old list is cleared in place before the field is replaced; courseAdapter still
			// references this same object until the handler passes it the new one.
			if (courseList != null && courseList.size() > 0) {
				courseList.clear();
			}

			if (request instanceof MicroCourseListRequest) {
				courseList = ((MicroCourseListRequest) request).getCourseList();
			}

			handler.sendEmptyMessage(338);
			break;

		case 339: // 获取栏目筛选微课信息失败
			if (request instanceof MicroCourseListRequest) {
				message = ((MicroCourseListRequest) request).getErrorMessage();
			}
			handler.sendEmptyMessage(339);
			break;

		default:
			break;
		}
	}

	/**
	 * Created in a field initializer of the activity, so it runs on the main thread. Every message
	 * first hides the loading dialog and then updates the views according to its code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			// 有微课数据，并刷新界面
			case 205:
				mode = MODE_SEARCH_RESULT;
				courseAdapter.setCourses(courseList);
				resultList.setDividerHeight(getDividerHeight(MODE_SEARCH_RESULT));
				resultList.setAdapter(courseAdapter);
				// setEmptyView makes the ListView show that view whenever its current adapter has
				// no rows.
				if (courseList == null || courseList.size() == 0)
					resultList.setEmptyView(getEmptyView());
				break;

			// 搜索失败提醒
			case 206:
				// The failure text is fixed here and overwrites any message set earlier.
				message = "搜索失败";
				Toast.makeText(SearchKnowledgeActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;

			// 学科和数量列表，并刷新界面
			case 336:
				// Only refreshes the subject adapter's data; the list is not rebound and mode is
				// not changed.
				subjectAdapter.setSubjects(subjects);
				break;

			// 获取学科和数量失败提醒
			case 337:
				Toast.makeText(SearchKnowledgeActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;

			// 栏目筛选微课成功
			case 338:
				// Unlike case 205, mode is not set here, because onActivityResult already set
				// result mode before sending the filter request.
				courseAdapter.setCourses(courseList);
				resultList.setDividerHeight(getDividerHeight(MODE_SEARCH_RESULT));
				resultList.setAdapter(courseAdapter);
				if (courseList.size() == 0) {
					resultList.setEmptyView(getEmptyView());
				}
				break;

			// 栏目筛选微课失败
			case 339:
				// A failed filter request returns to the subject list before it shows the error.
				showSubjectMode();
				Toast.makeText(SearchKnowledgeActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_KNOWLEDGE: // 选择知识点
				// Clearing the field runs the keyword watcher, which resets mode and the adapter
				// to subjects. The mode assignments below come after this call, so they take
				// effect.
				keywordInput.setText("");
				// RESULT_OK without data means no knowledge point was picked, so the bars hidden
				// in onItemClick are shown again.
				if (data == null) { // 未选择知识点
					mode = MODE_SUBJECTS;
					searchLayout.setVisibility(View.VISIBLE);
					filterLayout.setVisibility(View.VISIBLE);
				} else {
					mode = MODE_SEARCH_RESULT;
					String knowledge = data.getStringExtra("knowledge");
					// 筛选栏目信息
					showLoading();
					// The filter request passes only the chosen knowledge string; its reply is
					// handled in onResult under codes 338 and 339.
					dispatchRequest(new MicroCourseListRequest(user.pupilId,
							null, knowledge), this);
				}

				break;

			default:
				break;
			}
		} else if (requestCode == REQUEST_SELECT_KNOWLEDGE) {
			// Nothing was chosen: back to the subject list with both bars.
			showSubjectMode();
		}
	}

	@Override
	public void onBackPressed() {
		// Matches the back button: in result mode the key returns to the subject list instead of
		// closing the screen.
		if (mode == MODE_SEARCH_RESULT) {
			keywordInput.setText("");
			showSubjectMode();
		} else {
			super.onBackPressed();
		}
	}

	// ----------------------------------------------------
	// -------------------------内部类-------------------
	// ----------------------------------------------------

	/**
	 * 适配器
	 */
	public class MicroCourseAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<MicroCourseInfo> courses;
		private DisplayImageOptions imageOptions;
		// 日期格式
		private SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.CHINA);

		/**
		 * Images are cached in memory only, not on disk, and EXIF orientation is applied; the same
		 * options are used for all three images of a row.
		 */
		public MicroCourseAdapter(Context context) {
			inflater = LayoutInflater.from(context);

			imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(false).considerExifParams(true).build();
		}

		/**
		 * Keeps the caller's list by reference and redraws. The activity passes courseList, so
		 * reassigning that field later needs another setCourses call.
		 */
		public void setCourses(List<MicroCourseInfo> courses) {
			this.courses = courses;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the adapter can be attached before any data
			// arrives.
			return courses != null && courses.size() > 0 ? courses.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return courses == null ? null : courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// getView is only asked for positions below getCount, so courses is non-null here.
			final MicroCourseInfo course = courses.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_micro_course_list,
						parent, false);
			}

			// A new holder is built on every call and is not stored on the view, so each lookup
			// runs every time a row is shown.
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.video_title);
			viewHolder.createTime = (TextView) convertView
					.findViewById(R.id.create_time);
			viewHolder.teacherName = (TextView) convertView
					.findViewById(R.id.teacher_name);
			viewHolder.noScoreText = (TextView) convertView
					.findViewById(R.id.tv_show_no_score);
			viewHolder.ratingBarLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_ratingbar_layout);
			viewHolder.subjectLabel = (TextView) convertView
					.findViewById(R.id.subject_name_and_knowledge);

			viewHolder.subjectLabel.setText(buildSubjectLabel(course));
			viewHolder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.item_score_bar);
			viewHolder.image1 = (ImageView) convertView
					.findViewById(R.id.iv_video_image);
			viewHolder.image2 = (ImageView) convertView
					.findViewById(R.id.iv_video_image1);
			viewHolder.image3 = (ImageView) convertView
					.findViewById(R.id.iv_video_image2);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.item_tv_describe);
			bindImages(course, viewHolder);

			// calcScore gives the average score; zero or less hides the stars and shows the
			// no-score text instead.
			if (calcScore(course.totalScore, course.numberOfVotes) <= 0) {
				viewHolder.ratingBarLayout.setVisibility(View.GONE);
				viewHolder.noScoreText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ratingBarLayout.setVisibility(View.VISIBLE);
				viewHolder.noScoreText.setVisibility(View.GONE);
				viewHolder.ratingBar.setRating(calcScore(course.totalScore,
						course.numberOfVotes));
			}
			viewHolder.teacherName.setText(course.sendUserName);
			viewHolder.title.setText(course.title);
			// createTime is treated as epoch milliseconds and shown to the minute. Values of 0 or
			// below show no date.
			if (course.createTime > 0) {
				String createTime = dateFormat.format(new Date(
						course.createTime));
				viewHolder.createTime.setText(createTime);
			} else {
				viewHolder.createTime.setText("");
			}

			return convertView;
		}

		/**
		 * Averages the total over the votes. For example, "9" over 2 votes gives 4.5. Zero votes
		 * returns 0 without parsing, and a score string that is not a number makes Float.valueOf
		 * throw NumberFormatException.
		 */
		private float calcScore(String score, int votes) {
			if (votes == 0) {
				return 0;
			} else {
				return Float.valueOf(score) * 1.0f / votes;
			}
		}

		/**
		 * Joins the subject name and each comma-separated knowledge point with " / ". For example,
		 * subject "Math" with points "a,b" gives "Math / a / b", and an empty point string leaves
		 * just the subject name.
		 */
		public CharSequence buildSubjectLabel(MicroCourseInfo course) {
			StringBuilder builder = new StringBuilder();
			builder.append(course.subjectName);
			if (!TextUtils.isEmpty(course.knowledgePoint)) {
				String[] kPoints = course.knowledgePoint
						.split(",");
				for (String point : kPoints) {
					builder.append(" / ").append(point);
				}
			}
			return builder.toString();
		}

		/**
		 * 绑定图片数据
		 */
		private void bindImages(MicroCourseInfo course, ViewHolder viewHolder) {
			// Each comma-separated question id becomes a URL built as fileDownloadUrl +
			// "?file_id=" + id. For example, "7,8" loads two images and hides the third. Only the
			// first three ids are used. When ids are present the description is hidden; otherwise
			// the description is shown and all three images are hidden.
			if (!TextUtils.isEmpty(course.questionIds)) {
				String[] ids = course.questionIds.split(",");
				if (ids.length == 1) {
					String url1 = ServerConfig.fileDownloadUrl + "?file_id="
							+ ids[0];
					ImageLoader.getInstance().displayImage(url1,
							viewHolder.image1, imageOptions, imageListener);
					viewHolder.image1.setVisibility(View.VISIBLE);
					viewHolder.image2.setVisibility(View.GONE);
					viewHolder.image3.setVisibility(View.GONE);
				} else if (ids.length == 2) {
					String url1 = ServerConfig.fileDownloadUrl + "?file_id="
							+ ids[0];
					ImageLoader.getInstance().displayImage(url1,
							viewHolder.image1, imageOptions, imageListener);
					viewHolder.image1.setVisibility(View.VISIBLE);

					String url2 = ServerConfig.fileDownloadUrl + "?file_id="
							+ ids[1];
					ImageLoader.getInstance().displayImage(url2,
							viewHolder.image2, imageOptions, imageListener);
					viewHolder.image2.setVisibility(View.VISIBLE);
					viewHolder.image3.setVisibility(View.GONE);
				} else if (ids.length >= 3) {
					String url1 = ServerConfig.fileDownloadUrl + "?file_id="
							+ ids[0];
					ImageLoader.getInstance().displayImage(url1,
							viewHolder.image1, imageOptions, imageListener);
					viewHolder.image1.setVisibility(View.VISIBLE);

					String url2 = ServerConfig.fileDownloadUrl + "?file_id="
							+ ids[1];
					ImageLoader.getInstance().displayImage(url2, viewHolder.image2, imageOptions,
							imageListener);
					viewHolder.image2.setVisibility(View.VISIBLE);

					String url3 = ServerConfig.fileDownloadUrl + "?file_id="
							+ ids[2];
					ImageLoader.getInstance().displayImage(url3,
							viewHolder.image3, imageOptions, imageListener);
					viewHolder.image3.setVisibility(View.VISIBLE);
				}
				viewHolder.description.setVisibility(View.GONE);
			} else {
				viewHolder.description.setText(course.description);
				viewHolder.description.setVisibility(View.VISIBLE);
				viewHolder.image1.setVisibility(View.GONE);
				viewHolder.image2.setVisibility(View.GONE);
				viewHolder.image3.setVisibility(View.GONE);
			}
		}

		class ViewHolder {
			public TextView description;
			ImageView image1;
			ImageView image2;
			ImageView image3;
			public TextView title;
			public TextView teacherName;
			public TextView createTime;
			RatingBar ratingBar;
			TextView noScoreText;
			LinearLayout ratingBarLayout;
			public TextView subjectLabel;
		}
	}

	/**
	 * 加载图片监听器
	 */
	private ImageLoadingListener imageListener = new CoverLoadListener();

	/**
	 * Static, so it keeps no reference to the activity. After a load it sets the image width to
	 * the screen width minus 31 * CommonUtils.density and scales the height by the bitmap's aspect
	 * ratio. For example, a 1080 px screen with density 3 gives 1080 - 93 = 987 px, and a 400x300
	 * bitmap then gives 987 / 400 * 300 = 740 px.
	 */
	private static class CoverLoadListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView image = (ImageView) view;
				if (image != null) {
					ViewGroup.LayoutParams params = image.getLayoutParams();
					params.width = ClientApplication.getScreenWidth()
							- (int) (31 * CommonUtils.density);
					params.height = (int) (params.width * 1.0f
							/ loadedImage.getWidth() * loadedImage.getHeight());
					image.setLayoutParams(params);
				}
			}
		}
	}

	// ----------------------------------------------------
	// -------------------------通用方法-----------------
	// ----------------------------------------------------

	private View getEmptyView() {
		// The view is looked up and labelled once, then kept in emptyView for later empty results.
		if (emptyView == null) {
			emptyView = findViewById(R.id.include_empty_view);
			TextView textTip = (TextView) emptyView
					.findViewById(R.id.empty_view_text);
			textTip.setText("为搜索到相关数据");
		}

		return emptyView;
	}

	/**
	 * 显示加载对话框
	 */
	public void showLoading() {
		// A dialog is created and shown only while the field is null, so repeated calls before it
		// is hidden still show just one dialog.
		if (loadingDialog == null) {
			loadingDialog = DialogUtils.createLoadingDialog(this);
			loadingDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses a showing dialog before the activity is torn down.
		hideLoading();
		super.onDestroy();
	}

	/**
	 * 隐藏加载对话框
	 */
	public void hideLoading() {
		// The field is cleared only when the dialog was showing. A dialog that was created but not
		// shown keeps showLoading from creating another.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
