/*
 * Runs the app's four-tab main screen, where each tab swaps one support fragment into
 * R.id.realtabcontent. Every tab change runs onTabChanged, which begins a fresh
 * FragmentTransaction, hides every created fragment, and adds or shows the chosen one. It also
 * swaps the tab icons using currentTab and then commits. Tab changes can also come from
 * IntentRouter through TabSwitchHandler, and from a "logoff" broadcast. The activity also serves
 * its fragments with a login prompt, subject opening, title colouring and a per-menu cache of tool
 * fragments.
 */
package com.pridevio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.util.SparseArray;

import com.umeng.analytics.MobclickAgent;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.LoginActivity;
import com.pridevio.activity.MyTopicTabActivity;
import com.pridevio.common.SubjectInfo;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.activity.WeakActivityHandler;
import com.pridevio.logic.IntentRouter;
import com.pridevio.cuotiben.R;

import java.util.List;

public class MainActivity extends BaseActivity {

	/**
	 * Position i is at once the tab index, the fragment tag and the back-stack name; both icon
	 * arrays follow the same order and are read by currentTab.
	 */
	private static final String[] TAB_TAGS = new String[] { "hall", "news",
			"tools", "mylottery" };
	private static final int[] TAB_ICONS_NORMAL = new int[] {
			R.drawable.main_tab_hall_normal,
			R.drawable.main_tab_groupbuy_normal,
			R.drawable.main_tab_point_redemption_normal,
			R.drawable.main_tab_usercenter_normal };
	private static final int[] TAB_ICONS_SELECTED = new int[] {
			R.drawable.main_tab_hall_selected,
			R.drawable.main_tab_groupbuy_selected,
			R.drawable.main_tab_point_redemption_selected,
			R.drawable.main_tab_usercenter_selected };
	public static final int DEFAULT_TAB = 0;

	private IntentRouter intentRouter;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private ProgressBar progressBar;
	private RelativeLayout hallIndicator;
	private RelativeLayout groupBuyIndicator;
	private RelativeLayout pointIndicator;
	private RelativeLayout gardenIndicator;
	@SuppressWarnings("unused")
	private ClientApplication app;
	private HallFragment hallFragment;
	private NewsFragment newsFragment;
	private ToolsFragment toolsFragment;
	private MyLotteryFragment myLotteryFragment;
	private FragmentTransaction transaction; // fragment事务
	/**
	 * Still holds the old tab while onTabChanged starts, so setTabNormalIcon can reset the icon of
	 * the tab being left.
	 */
	private int currentTab = DEFAULT_TAB; // 当前Tab页面索引
	private final FragmentManager fragmentManager = this
			.getSupportFragmentManager(); // FragmentManager管理类
	/**
	 * Built during field initialisation so initFields can hand it to IntentRouter before any view
	 * exists.
	 */
	private TabSwitchHandler tabHandler = new TabSwitchHandler(this);
	private LogoffReceiver logoffReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFields();
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_main_temp);
		initViews();
		restoreFragments();
		setupTabs();
	}

	/**
	 * A back stack with entries means show* calls from an earlier instance already added the
	 * fragments. Looking them up by tag refills the fields, so the show methods reuse those
	 * fragments instead of adding second copies.
	 */
	private void restoreFragments() {
		if (fragmentManager.getBackStackEntryCount() > 0) {
			// fragments still exist (and stay added) after the activity was recreated,
			// so only look them up by tag

			hallFragment = (HallFragment) fragmentManager
					.findFragmentByTag(TAB_TAGS[0]);
			newsFragment = (NewsFragment) fragmentManager
					.findFragmentByTag(TAB_TAGS[1]);
			toolsFragment = (ToolsFragment) fragmentManager
					.findFragmentByTag(TAB_TAGS[2]);
			myLotteryFragment = (MyLotteryFragment) fragmentManager
					.findFragmentByTag(TAB_TAGS[3]);
		}
	}

	/**
	 * 初始化成员变量
	 **/
	private void initFields() {
		// The router gets tabHandler, so the intents it handles can switch tabs with a message 0
		// whose obj is a tag.
		intentRouter = new IntentRouter(this, tabHandler);
		intentRouter.handleIntent(getIntent());
		app = ClientApplication.getInstance();
		transaction = fragmentManager.beginTransaction(); // 开启fragment事务
	}

	public void initViews() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		// The tab strip is the second child of the TabHost's first LinearLayout. It is only used
		// as the inflate parent, so layout params resolve while attachToRoot false keeps the
		// indicators detached until addTab.
		TabWidget childAt = (TabWidget) ((LinearLayout) tabHost.getChildAt(0))
				.getChildAt(1);

		// Each indicator must stay a RelativeLayout whose first child is the ImageView, because
		// setTabNormalIcon and setTabSelectedIcon cast exactly that shape.
		hallIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.main_tab_indicator, childAt, false);
		((ImageView) hallIndicator.getChildAt(0))
				.setImageResource(R.drawable.main_tab_hall);
		groupBuyIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.main_tab_indicator, childAt, false);
		((ImageView) groupBuyIndicator.getChildAt(0))
				.setImageResource(R.drawable.main_tab_groupbuy);
		pointIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.main_tab_indicator, childAt, false);

		((ImageView) pointIndicator.getChildAt(0))
				.setImageResource(R.drawable.main_tab_point_redemption);
		gardenIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.main_tab_indicator, childAt, false);

		((ImageView) gardenIndicator.getChildAt(0))
				.setImageResource(R.drawable.main_tab_garden);
	}

	/**
	 * 增加tabHost
	 * */
	public void addTabs() {
		// Tab content is a dummy view from DummyTabFactory, so the visible page comes only from
		// the fragments. Adding tabs in this order makes their indices match TAB_TAGS and the icon
		// arrays.
		TabHost.TabSpec tab = tabHost.newTabSpec(TAB_TAGS[0]); // 首页
		tab.setIndicator(hallIndicator);
		tab.setContent(new DummyTabFactory(getBaseContext()));
		tabHost.addTab(tab);

		tab = tabHost.newTabSpec(TAB_TAGS[1]); // 团购
		tab.setIndicator(groupBuyIndicator);
		tab.setContent(new DummyTabFactory(getBaseContext()));
		tabHost.addTab(tab);

		tab = tabHost.newTabSpec(TAB_TAGS[2]); // 积分换购
		tab.setIndicator(pointIndicator);
		tab.setContent(new DummyTabFactory(getBaseContext()));
		tabHost.addTab(tab);

		tab = tabHost.newTabSpec(TAB_TAGS[3]); // 花园
		tab.setIndicator(gardenIndicator);
		tab.setContent(new DummyTabFactory(getBaseContext()));
		tabHost.addTab(tab);
	}

	/** 设置标签items **/
	private void setupTabs() {
		tabHost.setup(); // 必须调用此方法，否则后面的操作没有任何意义
		TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabName) {
				// A committed transaction can't be reused, so each change starts its own, and the
				// show/hide helpers write into this field.
				transaction = fragmentManager.beginTransaction(); // 开启一次事务
				// Must run before currentTab changes. Example: going from tab 1 to tab 3 resets
				// tab 1's icon, sets currentTab to 3, and setTabSelectedIcon then marks tab 3.
				setTabNormalIcon(); // 设置默认图标
				// Tags are compared ignoring case. A tag matching none of the four hides nothing
				// and reapplies the selected icon to the old tab.
				if (tabName.equalsIgnoreCase(TAB_TAGS[0])) {
					hideAllFragments();
					currentTab = 0;
					showHallFragment();

				} else if (tabName.equalsIgnoreCase(TAB_TAGS[1])) {
					hideAllFragments();
					currentTab = 1;
					showNewsFragment();

				} else if (tabName.equalsIgnoreCase(TAB_TAGS[2])) {
					hideAllFragments();
					currentTab = 2;
					showToolsFragment();

				} else if (tabName.equalsIgnoreCase(TAB_TAGS[3])) {
					hideAllFragments();
					currentTab = 3;
					showMyLotteryFragment();

				}
				setTabSelectedIcon();
				// Unlike commit, this call doesn't throw when the state has already been saved,
				// for example on a broadcast-driven switch, though such a change may be lost on
				// restore.
				transaction.commitAllowingStateLoss();
			}
		};
		// The listener is set before addTabs, so the first addTab, which selects tab 0 in TabHost,
		// already runs onTabChanged and shows the hall fragment.
		tabHost.setOnTabChangedListener(listener);

		addTabs();

		tabHost.setCurrentTab(DEFAULT_TAB);
		// The receiver is registered here and unregistered in onDestroy, so it lives for the whole
		// activity lifetime.
		registerLogoffReceiver();
	}

	private void setTabNormalIcon() {
		((ImageView) ((RelativeLayout) tabWidget.getChildAt(currentTab))
				.getChildAt(0)).setImageResource(TAB_ICONS_NORMAL[currentTab]);
	}

	private void setTabSelectedIcon() {
		((ImageView) ((RelativeLayout) tabWidget.getChildAt(currentTab))
				.getChildAt(0))
				.setImageResource(TAB_ICONS_SELECTED[currentTab]);
	}

	/**
	 * 隐藏全部fragment
	 */
	private void hideAllFragments() {
		// A null field is a fragment never created yet, so there is nothing to hide.
		if (hallFragment != null) {
			transaction.hide(hallFragment);
		}

		if (newsFragment != null) {
			transaction.hide(newsFragment);
		}

		if (toolsFragment != null) {
			transaction.hide(toolsFragment);
		}

		if (myLotteryFragment != null) {
			transaction.hide(myLotteryFragment);
		}

	}

	/**
	 * The first call adds the fragment under its tag and a back-stack entry, and later calls only
	 * unhide it. It relies on the transaction opened by onTabChanged.
	 */
	public void showHallFragment() {
		if (hallFragment== null ) {
			hallFragment= new HallFragment();
			transaction.add(R.id.realtabcontent, hallFragment, TAB_TAGS[0]);
			transaction.addToBackStack(TAB_TAGS[0]);
		} else {
			transaction.show(hallFragment);
		}
	}

	/* 团购 */
	public void showNewsFragment() {
		if (newsFragment == null) {
			newsFragment = new NewsFragment();
			transaction.add(R.id.realtabcontent, newsFragment, TAB_TAGS[1]);
			transaction.addToBackStack(TAB_TAGS[1]);
		} else {

			transaction.show(newsFragment);
		}
	}

	public void showToolsFragment() {
		if (toolsFragment == null) {
			toolsFragment = new ToolsFragment();
			transaction.add(R.id.realtabcontent, toolsFragment, TAB_TAGS[2]);
			transaction.addToBackStack(TAB_TAGS[2]);

		} else {
			transaction.show(toolsFragment);
		}
	}

	public void showMyLotteryFragment() {
		if (myLotteryFragment == null) {
			myLotteryFragment = new MyLotteryFragment();
			transaction.add(R.id.realtabcontent, myLotteryFragment,
					TAB_TAGS[3]);
			transaction.addToBackStack(TAB_TAGS[3]);

		} else {
			transaction.show(myLotteryFragment);
		}
	}



	private void registerLogoffReceiver() {
		logoffReceiver = new LogoffReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action reach LogoffReceiver, and it acts only when their
		// "type" extra is "logoff".
		filter.addAction("cuotiben.broadcast");
		registerReceiver(logoffReceiver, filter);
	}

	/**
	 * Message what 0 with a tag String in obj selects the tab whose tag equals it
	 * case-sensitively. An unknown tag or any other what is ignored.
	 */
	private static class TabSwitchHandler extends WeakActivityHandler<MainActivity> {
		public TabSwitchHandler(MainActivity activity) {
			super(activity);
		}
		@Override
		protected void handleActivityMessage(MainActivity activity, Message msg) {
			switch (msg.what) {
			case 0: // 接收切换主页标签页的消息
				String tag = (String) msg.obj;
				for (int i = 0; i < TAB_TAGS.length; i++) {
					if (TAB_TAGS[i].equals(tag)) {
						// setCurrentTab fires onTabChanged, so this switches fragments and icons
						// just like a tap.
						activity.tabHost.setCurrentTab(i);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	public class LogoffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			if (type != null) {
				if (type.equals("logoff")) { // 注销
					// Only the last tab, index 3, is left on logoff; on any other tab nothing
					// changes.
					if (currentTab == 3) {
						tabHost.setCurrentTab(0);
					}
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only back ACTION_DOWN is routed to intentRouter and reported as consumed; back ACTION_UP
		// returns false and every other key is passed to super.
		boolean result = false;
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// super never sees the back key, so the activity's default back handling happens
				// only if onBackKey brings it about.
				intentRouter.onBackKey();
				result = true;
			}
			break;
		default:
			result = super.dispatchKeyEvent(event);
			break;
		}
		return result;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Each page end and pause here pairs with the page start and resume in onResume, under the
		// class's simple name.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this); // 发送统计数据，不能少
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this); // 发送统计数据，不能少
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(logoffReceiver);
	}

	// ---- members the tab and tool fragments call on their host ----

	/** The tools' fragments by menu id (ToolsFragment), each made on first use. */
	private final SparseArray<Fragment> menuFragments = new SparseArray<Fragment>();

	/** A guest who taps something that needs an account is sent to the login screen. */
	public void showLoginPrompt() {
		showToast("请先登录");
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * Opens the topics of a subject: MyTopicTabActivity with the user's subject of that type, which
	 * also becomes the selected subject.
	 */
	public void openSubject(String subjectType) {
		// Scans the cached subjects and stops at the first one whose subjectType equals the
		// argument. A null list is skipped, and with no match a new SubjectInfo is built with the
		// name from CommonUtils.
		SubjectInfo subject = null;
		List<SubjectInfo> subjects = cache.getSubjects();
		for (int i = 0; subjects != null && i < subjects.size() && subject == null; i++) {
			if (subjects.get(i).subjectType.equals(subjectType)) {
				subject = subjects.get(i);
			}
		}
		if (subject == null) {
			subject = new SubjectInfo(subjectType, CommonUtils.getSubjectName(subjectType));
		}
		// The selected subject is set even when the subject was newly built.
		cache.setSelectedSubject(subjectType);
		Intent intent = new Intent(this, MyTopicTabActivity.class);
		intent.putExtra("subjectInfo", subject);
		startActivity(intent);
	}

	/** Colours the tool page's title bar by a subject level, 0 to 11, or 12 for none. */
	public void setTitleLevel(int level) {
		// The level picks which drawable a level-list background shows. If the title bar isn't in
		// the current layout or has no background, nothing happens.
		View titleBar = findViewById(R.id.tool_title_bar);
		if (titleBar != null && titleBar.getBackground() != null) {
			titleBar.getBackground().setLevel(level);
		}
	}

	/** Ends the print selection of the open tool. */
	public void stopPrinting() {
		// Does nothing until the tools tab has been opened once.
		if (toolsFragment != null) {
			toolsFragment.stopPrinting();
		}
	}

	/**
	 * The fragment a tool of the tools tab shows (R.id.examination: public classes), made on first
	 * use and the same one afterwards; null for an id that is no tool.
	 */
	public Fragment getFragmentForMenu(int menuId) {
		// Ids that match no tool return null and aren't cached, so every such call runs the checks
		// again.
		Fragment fragment = menuFragments.get(menuId);
		if (fragment == null) {
			if (menuId == R.id.menu_my_topic) {
				fragment = new MyTopicFragment();
			} else if (menuId == R.id.menu_topic_tab) {
				fragment = new TopicTabFragment();
			} else if (menuId == R.id.menu_create_topic) {
				fragment = new CreateTopicFragment();
			} else if (menuId == R.id.menu_subjects) {
				fragment = new HomePageTileFragment();
			} else if (menuId == R.id.menu_subject_wheel) {
				fragment = new HomePageFragment();
			} else if (menuId == R.id.examination) {
				fragment = new ActiveListFragment();
			}
			if (fragment != null) {
				menuFragments.put(menuId, fragment);
			}
		}
		return fragment;
	}

	/**
	 * Filled by initFields, so it is null before onCreate.
	 */
	public ClientApplication getApp() {
		return app;
	}

	/**
	 * These BaseActivity callbacks are left empty here.
	 */
	@Override
	public void checkNetwork() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResult(int status, ApiRequest request) {
	}

}
