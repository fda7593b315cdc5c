/*
 * Builds a home page from one HomeAdapter whose numbered sections 1 to 11 hold a banner, subjects,
 * sign-in state, study state, courses and topics inside a pull-to-refresh RecyclerView. loadData
 * starts the banner request and, for a signed-in user, requests for topics, courses, sign-in,
 * study time, ranking and subjects. Each onResult stores its data in a field and sends the same
 * code to handler, which updates adapters, and refreshAdapter rebuilds every section from those
 * fields. Pull-to-refresh zeroes loadCount. The topic load and the course answer each raise it,
 * and message 209 stops the indicator at two.
 */
package com.pridevio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.myapplication.adapter.BannerAdapter;
import com.myapplication.adapter.CourseAdapter;
import com.myapplication.adapter.SubjectAdapter;
import com.myapplication.adapter.TopicAdapter;
import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.HomeAdapter;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.BannerListRequest;
import com.pridevio.request.GradeSubjectsRequest;
import com.pridevio.request.MicroCourseRequest;
import com.pridevio.request.RankingRequest;
import com.pridevio.request.SignRequest;
import com.pridevio.request.StudyTimeRequest;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.SelectableItem;
import com.pridevio.common.SignInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.TextBean;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.data.DataManager;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.FragmentCallback;
import com.pridevio.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class MainPageFragment extends BaseFragment implements View.OnClickListener,
		FragmentCallback,SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadMoreListener  {

	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefresh;

	private HomeAdapter homeAdapter;
	private BannerAdapter bannerAdapter;
	private SubjectAdapter subjectAdapter;
	private TopicAdapter topicAdapter;
	private CourseAdapter courseAdapter;

	private RefreshReceiver refreshReceiver;

	/**
	 * Section 4 reads id as study hours, title as interrupt times and url as rank text; selected
	 * is set before study data is fetched again.
	 */
	private SelectableItem pageState = new SelectableItem();
	private SignInfo signInfo;
	private int pendingResponses;
	private List<MicroCourseInfo> courses;
	private String noticeText;
	private DataManager dataSource;
	private UserInfo user;
	private String studyHours;
	private String interruptTimes;
	private String firstLabel;
	private View rootView;
	private Activity activity;
	/**
	 * Copied from the adapter before each reset so refreshAdapter can restore the load-more flag.
	 */
	private boolean hasMore = false;

	private List<TextBean> banners = new ArrayList<>();
	private List<CreateTopicInfo> topics = new ArrayList<>();
	private List<SubjectInfo> subjects = new ArrayList<>();

	/**
	 * Caps on what the page shows: courses are trimmed in refreshAdapter and topics in
	 * topicCallback.
	 */
	private static final int MAX_VISIBLE_COURSES = 5;
	private static final int MAX_VISIBLE_TOPICS = 5;

	/**
	 * Incremented for each topic load and each course success or failure; it is reset on each
	 * refresh, so the refresh indicator stops once both loads have answered.
	 */
	private int loadCount = 0;

	/**
	 * Message codes mirror the request types in onResult; 209 is posted only to check
	 * loadCount.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Takes SubjectManager's list and appends the two default subjects at its end.
			case 105:
				subjects = SubjectManager.getInstance().getSubjects();
				subjects.addAll(getDefaultSubjects());
				subjectAdapter.setSubjects(subjects);
				homeAdapter.notifySection(2);
				break;

			case 106:
				// On a failed subject load the existing list is kept, or a new one made if null,
				// so guests and failures still see the default subjects.
				if (subjects == null) {
					subjects = new ArrayList<>();
				}
				subjects.addAll(getDefaultSubjects());
				subjectAdapter.setSubjects(subjects);
				homeAdapter.notifySection(2);
				showToast("获取学科失败");
				break;

			case 205:
				// The actual five-course cap is applied by refreshAdapter; a null or empty list
				// leaves the page untouched.
				if (courses != null && courses.size() > 0) {
					if (courses.size() > MAX_VISIBLE_COURSES) { // 只显示5门
						List<MicroCourseInfo> list = new ArrayList<>();
						for (int i = 0; i < MAX_VISIBLE_COURSES; i++) {
							list.add(courses.get(i));
						}
					}

					refreshAdapter();
				}
				break;

			case 209:
				// Example: a refresh sets loadCount to 0, the topic load makes it 1 with the
				// indicator still spinning, and the course answer makes it 2 and stops it.
				if(loadCount >= 2){
					swipeRefresh.setRefreshing(false);
				}
				break;

			case 297:
				refreshAdapter();
				break;

			case 307:
				refreshAdapter();
				break;

			case 309:
				swipeRefresh.setRefreshing(false);
				// The adapter is attached again so the list redraws with the new banners, and
				// refreshing stops.
				bannerAdapter.setBanners(banners);
				recyclerView.setAdapter(homeAdapter);
				break;

			case 313:
				if (signInfo != null) {
					refreshAdapter();
				}
				break;

			case 308:
			// Both codes toast noticeText, which holds whichever ranking error or sign notice
			// arrived last.
			case 320:
				if (!TextUtils.isEmpty(noticeText)) {
					Toast.makeText(activity, noticeText, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver stays registered from here until onDestroy, so topic broadcasts are handled
		// even while the fragment is paused.
		activity = getActivity();

		// 接收广播，刷新帖子信息
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("create_topic_success");
		filter.addAction("delete_topic_success");
		activity.registerReceiver(refreshReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_page, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first because loadData uses homeAdapter and subjectAdapter.
		initViews();
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@SuppressLint({ "ResourceAsColor", "InlinedApi" })
	private void initViews() {

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(
                R.id.swipe_container);
		swipeRefresh.setOnLoadMoreListener(this);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh
				.setColorSchemeResources(
						android.R.color.holo_blue_bright,
						android.R.color.holo_green_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_red_light);
		// Only pulling from the top is enabled, and onLoadMore is empty.
		swipeRefresh.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));

		// Sections are keyed by number. Section 3 gets signInfo, still null here, and sections 5,
		// 6, 7, 9 and 10 get null.
		homeAdapter = new HomeAdapter(activity);

		// Section 1. Banner
		bannerAdapter = new BannerAdapter(banners);
		homeAdapter.setSection(1, bannerAdapter);

		// Section 2. 学科
		subjectAdapter = new SubjectAdapter(subjects);
		homeAdapter.setSection(2, subjectAdapter);

		// Section 3. 签到
		homeAdapter.setSection(3, signInfo);

		// Section 4. 状态
		homeAdapter.setSection(4, pageState);

		homeAdapter.setSection(5, null);

		homeAdapter.setSection(6, null);

		homeAdapter.setSection(7, null);
		// Section 8. 课程列表
		courseAdapter = new CourseAdapter(activity, courses);
		homeAdapter.setSection(8, courseAdapter);
		
		homeAdapter.setSection(9, null);

		homeAdapter.setSection(10, null);
		// Section 11. 帖子列表
		topicAdapter = new TopicAdapter(activity, topics);
		homeAdapter.setSection(11, topicAdapter);
		recyclerView.setAdapter(homeAdapter);
	}

	private void refreshAdapter() {
		// Read before reset, because reset would otherwise drop the load-more state; a null
		// adapter counts as not loading more.
		hasMore = homeAdapter != null && homeAdapter.isLoadingMore();
		if (homeAdapter == null) {
			homeAdapter = new HomeAdapter(activity);
			homeAdapter.setUser(user); // 传递用户
		} else {
			homeAdapter.reset();
		}

		// Section 1. 顶部广告栏
		bannerAdapter.setBanners(banners);
		homeAdapter.setSection(1, bannerAdapter);

		// Section 2. 学科
		homeAdapter.setSection(2, subjectAdapter);

		// Section 3. 签到
		homeAdapter.setSection(3, signInfo);

		// Section 4. 学习状态
		homeAdapter.setSection(4, pageState);

		homeAdapter.setSection(5, null);

		homeAdapter.setSection(6, null);

		// Example: 8 courses give a new adapter over the first 5, and 3 courses use the list
		// itself. With none, courses are hidden and section 7 is set to null instead of section 8.
		if (courses != null && courses.size() > 0) {
			homeAdapter.setShowCourses(true);
			if (courses.size() > MAX_VISIBLE_COURSES) { // 只显示5门
				List<MicroCourseInfo> list = new ArrayList<>();
				for (int i = 0; i < MAX_VISIBLE_COURSES; i++) {
					list.add(courses.get(i));
				}
				courseAdapter = new CourseAdapter(activity, list);
				homeAdapter.setSection(8, courseAdapter);
			} else {
				courseAdapter = new CourseAdapter(activity, courses);
				homeAdapter.setSection(8, courseAdapter);
			}
		} else { // 无数据
			homeAdapter.setShowCourses(false);
			homeAdapter.setSection(7, null);
		}
		
		homeAdapter.setSection(9, null);

		// 相关帖子列表
		if (topics != null && topics.size() > 0) {
			homeAdapter.setShowTopics(true);
			topicAdapter = new TopicAdapter(activity, topics);
			homeAdapter.setSection(11, topicAdapter);
		} else {
			homeAdapter.setShowTopics(false);
			homeAdapter.setSection(10, null);
		}
		
		if(hasMore){
			homeAdapter.setHasMore(true);
		}else{
			homeAdapter.setHasMore(false);
		}
		// Setting the adapter again makes the RecyclerView rebind every row.
		recyclerView.setAdapter(homeAdapter);
	}

	private void loadData() {
		dataSource = ClientApplication.getInstance().getDataManager();
		// A null user takes the guest path below: only the default subjects, no topic or course
		// requests, and no refresh.
		user = dataSource.getUserInfo(activity);

		// 加载顶部广告栏内容
		startRequest(new BannerListRequest(), this);

		homeAdapter.setUser(user); // 传递用户
		if (user != null) {
			requestTopics();
			requestCourses();
			// 学科列表
			subjects = SubjectManager.getInstance().getSubjects();
			// Subjects already held by SubjectManager are used directly; otherwise
			// GradeSubjectsRequest fetches them and codes 105 and 106 fill the list later.
			if (subjects != null && subjects.size() > 0) {
				subjects.addAll(getDefaultSubjects());
			} else {
				// The grade text is cut before its first '上' or, failing that, its first '下', so
				// "X上" is looked up as "X". When no grade is found, or the user has none, -1 is
				// sent instead of an id.
				if (!TextUtils.isEmpty(user.grade)) {
					String gradeName = user.grade;
					if (gradeName.contains("上")) {
						gradeName = gradeName.substring(0,
								gradeName.indexOf("上"));
					} else if (gradeName.contains("下")) {
						gradeName = gradeName.substring(0,
								gradeName.indexOf("下"));
					}
					GradeInfo grade = dataSource.getGradeInfo(activity, gradeName);
					if (grade != null) {
						startRequest(new GradeSubjectsRequest(grade.id, user),
								this);
					} else {
						startRequest(new GradeSubjectsRequest(-1, user), this);
					}
				} else {
					startRequest(new GradeSubjectsRequest(-1, user), this);
				}
			}
		} else { // 未登录情况
			subjects.addAll(getDefaultSubjects());
			refreshAdapter();
		}
		// On the request path subjects may still be null or empty here until 105 or 106 arrives.
		subjectAdapter.setSubjects(subjects);
		homeAdapter.notifySection(2);
	}

	private Collection<? extends SubjectInfo> getDefaultSubjects() {
		// A new list each call; its two entries always go after the user's subjects.
		ArrayList<SubjectInfo> lists = new ArrayList<>();
		lists.add(new SubjectInfo("CTH Daily", "百视通"));
		lists.add(new SubjectInfo("CTH", "分享"));
		return lists;
	}

	private void requestCourses() {
		// Offline, only a toast is shown and none of the course, sign or study requests start.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			showToast(getResources().getString(R.string.dlConnectError));
		} else {
			requestStudyInfo();
			startRequest(new SignRequest(user.pupilId), this);

			MicroCourseRequest courseRequest = new MicroCourseRequest(
					user.pupilId, 1,-1);
			courseRequest.setToday(true);
			startRequest(courseRequest, this);
		}
	}

	private void requestStudyInfo() {
		startRequest(new StudyTimeRequest(user.pupilId), this);
		startRequest(new RankingRequest(user.pupilId), this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is flagged paused whenever the fragment pauses and unflagged on resume.
		bannerAdapter.paused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		bannerAdapter.paused = true;
	}

	private void requestTopics() {
		// The range runs from local midnight to midnight plus 86,400,000 − 1 ms, the last
		// millisecond of today, and is passed as decimal strings.
		long timeStart = getTodayStartMillis();
		dataSource.loadTopics(activity, String.valueOf(timeStart),
				String.valueOf(timeStart + 3600 * 24 * 1000 - 1),
				String.valueOf(user.pupilId), topicCallback);
	}

	private long getTodayStartMillis() {
		// Uses the default time zone and clears the time fields down to milliseconds.
		Calendar todayStart = Calendar.getInstance();
		todayStart.set(Calendar.HOUR_OF_DAY, 0);
		todayStart.set(Calendar.MINUTE, 0);
		todayStart.set(Calendar.SECOND, 0);
		todayStart.set(Calendar.MILLISECOND, 0);
		return todayStart.getTimeInMillis();
	}

	private TopicListCallback topicCallback = new TopicListCallback() {
		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> topicList) {
			// Each topic load counts toward the two loads that stop the refresh indicator.
			loadCount++;
			handler.sendEmptyMessage(209);
			
			// topics is cleared even when nothing new arrives, so an empty result hides the topic
			// section.
			if (topics != null) {
				topics.clear();
			}
			
			if (topicList != null && topicList.size() > 0) {
				if(topics.size() > 0){
					topics.clear();
				}
				
				// Example: 7 topics keep the first 5, and 3 topics are all kept.
				if (topicList.size() > MAX_VISIBLE_TOPICS) { // 只显示5条
					for (int i = 0; i < MAX_VISIBLE_TOPICS; i++) {
						topics.add(topicList.get(i));
					}
				} else {
					topics.addAll(topicList);
				}
			}
			refreshAdapter();
		}
	};

	@Override
	public void onResult(int requestType, ApiRequest request) {
		switch (requestType) {

		case 105:
			handler.sendEmptyMessage(105);
			break;

		case 106:
			handler.sendEmptyMessage(106);
			break;

		case 205:
			// Success and failure, 205 and 206, both count as the course answer, so a failed load
			// still ends the refresh; handler has no branch for 206.
			loadCount++;
			handler.sendEmptyMessage(209);
			courses = ((MicroCourseRequest) request).getCourseList();
			handler.sendEmptyMessage(205);
			break;
		case 206:
			loadCount++;
			handler.sendEmptyMessage(209);
			handler.sendEmptyMessage(206);
			break;

		case 297:
			// Fields are only taken from the matching request class; otherwise the handler still
			// redraws with the old values.
			if (request instanceof StudyTimeRequest) {
				studyHours = ((StudyTimeRequest) request).getStudyHours();
				interruptTimes = ((StudyTimeRequest) request).getInterruptTimes();
				pageState.id = studyHours;
				pageState.title = interruptTimes;
			}
			handler.sendEmptyMessage(297);
			break;

		case 304:
			handler.sendEmptyMessage(304);
			break;

		case 307:
			if (request instanceof RankingRequest) {
				firstLabel = ((RankingRequest) request).getRankText();
				pageState.url = firstLabel;
			}
			handler.sendEmptyMessage(307);
			break;
			
		case 308:
			if (request instanceof RankingRequest) {
				noticeText = ((RankingRequest) request).getErrorMessage();
			}
			handler.sendEmptyMessage(308);
			break;

		case 309: // 图片广告
			if (request instanceof BannerListRequest) {
				banners = ((BannerListRequest) request).getImageList();
			}
			Logger.log("----ReqGetBanner-imageList.size 1= " + banners.size());

			handler.sendEmptyMessage(309);
			break;

		case 313: // 用户是否签到
			pendingResponses++;
			if (request instanceof SignRequest) {
				signInfo = ((SignRequest) request).getSignInfo();
			}
			handler.sendEmptyMessage(313);
			break;

		case 320: // 签到提示消息
			pendingResponses++;
			if (request instanceof SignRequest) {
				noticeText = ((SignRequest) request).getNoticeText();
			}
			handler.sendEmptyMessage(320);
			break;

		default:
			break;
		}
	}

	// 刷新学科列表
	public void reloadSubjects() {
		// Does what message 105 does, for callers outside this class.
		subjects = SubjectManager.getInstance().getSubjects();
		subjects.addAll(getDefaultSubjects());
		subjectAdapter.setSubjects(subjects);
		homeAdapter.notifySection(2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 11 with RESULT_OK acts: it marks pageState and fetches study time and
		// ranking again if online.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case 11:
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					showToast("网络连接异常");
				} else {
					pageState.selected = true;
					requestStudyInfo();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * These delegates need homeAdapter, which exists only after onActivityCreated.
	 */
	public void stopAdapter() {
		homeAdapter.stop();
	}

	public void retryLoad() {
		// The adapter is stopped even when the network check then fails and nothing is reloaded.
		homeAdapter.stop();
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			showToast("网络连接异常");
		} else {
			pageState.selected = true;
			requestStudyInfo();
		}
	}

	public void releaseAdapter() {
		homeAdapter.release();
	}

	public boolean isLoadingMore() {
		return homeAdapter.isLoadingMore();
	}

	public void resetAdapter() {
		homeAdapter.restart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(refreshReceiver);
	}

	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Create and delete broadcasts reload only today's topics; each such load also raises
			// loadCount.
			requestTopics();
		}
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onRefresh() {
		// Posting defers the work to the handler's queue. Offline or with no user, the indicator
		// stops at once. Banners are requested only when none are loaded, and loadCount is zeroed
		// before the two loads so message 209 counts only this round.
		handler.post(new Runnable(){
			@Override
			public void run() {
				if(!NetworkUtils.isNetworkAvailable(activity)){
					swipeRefresh.setRefreshing(false);
					showToast(getResources().getString(R.string.dlConnectError));
				}else{
					if(user == null){
						swipeRefresh.setRefreshing(false);
					}else{
						//更新Banner信息
						if(banners.size() <= 0){
							BannerListRequest bannerRequest = new BannerListRequest();
							startRequest(bannerRequest, MainPageFragment.this);
						}
						
						loadCount = 0;
						requestTopics();
						requestCourses();
					}
				}
			}
		});
	}
	
	
}
