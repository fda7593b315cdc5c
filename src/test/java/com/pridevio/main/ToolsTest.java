/*
 * Tests the tools tab of the main screen. openTool starts MainActivity, switches to tab 2, clicks
 * one entry of the tools list by its label and drains the main looper so the tool's page is in
 * place. Most tests first log in a pupil and fetch that pupil's subjects, since the subject tabs,
 * tiles and wheel are built from SubjectManager's list; the guest test skips this. Helpers turn
 * taps into clicks on grid cells and dialog rows, or into raw touch sequences for the wheel and
 * the refreshable list. Backend State is read while holding a lock on its store.
 */
package com.pridevio.main;

import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.TestSupport.nextStarted;
import static com.pridevio.main.MainTestSupport.startMain;
import static com.pridevio.main.MainTestSupport.tapTab;
import static com.pridevio.TestSupport.target;
import static com.pridevio.main.MainTestSupport.texts;
import static com.pridevio.main.MainTestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.ActiveListFragment;
import com.pridevio.fragment.MainActivity;
import com.pridevio.fragment.PublicClassListFragment;
import com.pridevio.request.SubjectRequest;
import com.pridevio.view.PostWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.State;

/**
 * The tools tab: my topics with the print selection, topics by subject tabs, creating a topic,
 * the subject tiles, the subject wheel and the public classes; back closes an open tool.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/**
	 * The application instance, used for its data manager and handed to requests.
	 */
	private ClientApplication app;
	/**
	 * Set only by tests that log in; it stays null in the guest test.
	 */
	private UserInfo user;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
	}

	/**
	 * Positions follow this label order, so 我的科目 is 3; a name not in the list gives -1.
	 */
	private MainActivity openTool(String name) {
		MainActivity main = startMain();
		tapTab(main, 2);
		ListView tools = (ListView) main.findViewById(R.id.tools_list);
		int position = Arrays.asList("我的错题", "分科错题", "录入错题", "我的科目", "科目转盘", "公开课").indexOf(name);
		// The row view comes from the adapter rather than from the list's children, so the click
		// does not depend on rows being laid out.
		tools.performItemClick(tools.getAdapter().getView(position, null, tools), position, position);
		// Drains pending main-thread work so the tool's page is shown before the activity is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** A pupil whose subjects (语文, 数学, 英语) the app has fetched. */
	private void loginWithSubjects() {
		user = TestSupport.loginPupil("xiaoming");
		// Runs the subject fetch to completion through TestSupport.run, so SubjectManager holds
		// the pupil's subjects before any screen reads them.
		TestSupport.run(new SubjectRequest(user.pupilId, 1, user));
	}

	@Test
	public void myTopicsPrintSelectionEndsWhenTheSubjectChanges() {
		loginWithSubjects();
		// A local topic of subject chinese is saved first, so the 语文 page of 我的错题 has one row,
		// shown with 错误次数：0.
		CreateTopicInfo topic = new CreateTopicInfo();
		topic.mSubjectType = "chinese";
		topic.mKnowledgePoint = "古诗词";
		topic.mTopUrlKey = "top_poem";
		topic.mCreateTime = System.currentTimeMillis();
		app.getDataManager().saveTopic(app, topic, false);
		final MainActivity main = openTool("我的错题");
		final View page = main.findViewById(R.id.tool_content);
		assertTrue(idleUntil(() -> texts(page).contains("错误次数：0")));

		TextView print = (TextView) main.findViewById(R.id.tool_print);
		// Print mode changes the button text to 完成; selecting the first row and adding to the
		// print box reports one topic.
		print.performClick();
		assertEquals("完成", print.getText().toString());
		ListView topics = (ListView) main.findViewById(R.id.topic_list);
		texts(page);
		topics.performItemClick(topics.getChildAt(0), 0, 0);
		main.findViewById(R.id.btn_add_print_box).performClick();
		assertEquals("已将1道错题加入打印盒", ShadowToast.getTextOfLatestToast());

		// The tab's text fits whole in the row.
		TextView tab = (TextView) viewWithText(main.findViewById(R.id.my_topic_frg_rg), "数学");
		assertTrue(tab.getHeight() - tab.getTotalPaddingTop() - tab.getTotalPaddingBottom() >= tab.getLayout().getHeight());
		// Switching subject ends the print selection, so the button goes back to 打印.
		tab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("打印", print.getText().toString());

		// A back key while a tool is open closes the tool and shows the tools list again.
		main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.tools_list).isShown());
		assertFalse(main.findViewById(R.id.tool_page).isShown());

		// The tool opens again, and its pages work.
		ListView tools = (ListView) main.findViewById(R.id.tools_list);
		// Position 0 is 我的错题; reopening it and choosing 语文 must show the saved topic again after
		// back.
		tools.performItemClick(tools.getAdapter().getView(0, null, tools), 0, 0);
		viewWithText(main.findViewById(R.id.my_topic_frg_rg), "语文").performClick();
		assertTrue(idleUntil(() -> texts(page).contains("错误次数：0")));
	}

	@Test
	public void myTopicsLeaveOutAnExamSubjectAndShowTheOthers() {
		loginWithSubjects();
		// A subject of type toefl is added to the stored list before the tool opens; the tabs must
		// still show only the three school subjects, in order.
		List<SubjectInfo> subjects = SubjectManager.getInstance().getSubjects();
		subjects.add(new SubjectInfo("toefl", "托福"));
		SubjectManager.getInstance().saveSubjects(subjects, user);
		MainActivity main = openTool("我的错题");
		List<String> tabs = texts(main.findViewById(R.id.my_topic_frg_rg));
		assertEquals(Arrays.asList("语文", "数学", "英语"), tabs);
	}

	@Test
	public void topicTabsShowEachSubjectAndCreatingATopicOpensItsScreen() {
		loginWithSubjects();
		MainActivity main = openTool("分科错题");
		assertTrue(texts(main.findViewById(R.id.tabstrip)).containsAll(Arrays.asList("语文", "数学", "英语")));

		// tool_back returns to the tools list, so entry 2 (录入错题) can be opened in the same
		// activity.
		main.findViewById(R.id.tool_back).performClick();
		ListView tools = (ListView) main.findViewById(R.id.tools_list);
		tools.performItemClick(tools.getAdapter().getView(2, null, tools), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a subject cell starts the exam-answer screen with that subject's SubjectInfo,
		// which is math for 数学.
		tapCell(main, "数学");
		Intent create = nextStarted(main);
		assertEquals("com.telbevio.cuotibenexam.ui.CreateSelfExamAnswerActivity", target(create));
		assertEquals("math", ((SubjectInfo) create.getSerializableExtra("key_subject_info")).subjectType);
	}

	@Test
	public void guestSeesTheSubjectsAndCreatingATopicIsAskedToLogIn() {
		// No login: the grid still lists the subjects, but tapping one starts the login screen.
		MainActivity main = openTool("录入错题");
		GridView grid = (GridView) main.findViewById(R.id.home_gridview);
		assertTrue(idleUntil(() -> texts(grid).contains("数学")));
		tapCell(main, "数学");
		assertEquals("com.pridevio.activity.LoginActivity", target(nextStarted(main)));
	}

	@Test
	public void subjectTilesAddASubjectAndOpenOne() {
		loginWithSubjects();
		MainActivity main = openTool("我的科目");
		// The add cell opens a subject dialog. Row 2 puts 哲学 into the grid at once, while the
		// backend's record arrives later and is polled under the store lock.
		tapCell(main, "添加科目");
		clickDialogItem(2);
		final GridView grid = (GridView) main.findViewById(R.id.home_gridview);
		assertTrue(texts(grid).contains("哲学"));
		assertTrue(idleUntil(() -> {
			synchronized (Backend.get().store()) {
				return State.of(Backend.get().store()).addedSubjects.get(user.pupilId) != null;
			}
		}));

		// Picking row 2 a second time only shows a toast.
		tapCell(main, "添加科目");
		clickDialogItem(2);
		assertEquals("要添加的科目已存在", ShadowToast.getTextOfLatestToast());

		// An ordinary cell opens MyTopicTabActivity with that cell's SubjectInfo.
		tapCell(main, "英语");
		Intent open = nextStarted(main);
		assertEquals("com.pridevio.activity.MyTopicTabActivity", target(open));
		assertEquals("英语", ((SubjectInfo) open.getSerializableExtra("subjectInfo")).subjectName);

		// Fetched again, as a new phone does: the grade's subjects and the added one.
		TestSupport.run(new SubjectRequest(user.pupilId, 1, user));
		List<String> names = new ArrayList<String>();
		for (SubjectInfo subject : SubjectManager.getInstance().getSubjects()) {
			names.add(subject.subjectName);
		}
		// The fetched list must hold both the grade's subjects and the added 哲学.
		assertTrue(names.containsAll(Arrays.asList("语文", "数学", "哲学")));
	}

	@Test
	public void subjectWheelPreviewsAndOpensTheSubjectTurnedTo() {
		loginWithSubjects();
		MainActivity main = openTool("科目转盘");
		PostWheelView wheel = (PostWheelView) main.findViewById(R.id.postWheel);
		// Turning the wheel by -60 degrees brings level 1 (数学) up.
		turn(wheel, -Math.PI / 3);
		// For the level turned to, the title shows the Chinese and English names, the title bar's
		// background has the same level, and that subject's screen opens.
		assertEquals("数学", ((TextView) main.findViewById(R.id.subjectType)).getText().toString());
		assertEquals("Mathematics", ((TextView) main.findViewById(R.id.subjectType_english)).getText().toString());
		assertEquals(1, main.findViewById(R.id.tool_title_bar).getBackground().getLevel());
		Intent open = nextStarted(main);
		assertEquals("com.pridevio.activity.MyTopicTabActivity", target(open));
		assertEquals("math", ((SubjectInfo) open.getSerializableExtra("subjectInfo")).subjectType);
	}

	@Test
	public void publicClassesPageAndShowMyOwn() {
		user = TestSupport.loginPupil("xiaoming");
		// Puts the pupil into the member list stored under key 2, holding the store lock, so 我的公开课
		// returns one class.
		synchronized (Backend.get().store()) {
			State.of(Backend.get().store()).members.put(2, new ArrayList<Integer>(Arrays.asList(user.pupilId)));
		}
		MainActivity main = openTool("公开课");
		// The public class page holds PublicClassListFragment children told apart by their
		// isPupilin argument; page() picks the wanted one.
		ActiveListFragment active = (ActiveListFragment) main.getFragmentForMenu(R.id.examination);
		final View all = page(active, false).getView();
		// The first load holds 10 classes; an upward drag from y 500 to 100 on the swipe container
		// loads more, taking the count to 12.
		assertTrue(idleUntil(() -> ((ListView) all.findViewById(R.id.find_class_listview)).getCount() == 10));

		View swipe = all.findViewById(R.id.swipe_container);
		texts(swipe);
		drag(swipe, 500, 100);
		assertTrue(idleUntil(() -> ((ListView) all.findViewById(R.id.find_class_listview)).getCount() == 12));

		viewWithText(main.findViewById(R.id.active_list_pager_tabs), "我的公开课").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView mine = (ListView) page(active, true).getView().findViewById(R.id.find_class_listview);
		assertTrue(idleUntil(() -> mine.getCount() == 1));
		texts(mine);
		mine.performItemClick(mine.getChildAt(0), 0, 0);
		Intent detail = nextStarted(main);
		assertEquals("com.pridevio.activity.PublicClassDetailActivity", target(detail));
		assertEquals("五年级英语阅读班", ((PublicClassInfo) detail.getSerializableExtra("public_class_info")).className);
		// Opened from 我的公开课, the detail intent carries is_hide_bottom as true.
		assertTrue(detail.getBooleanExtra("is_hide_bottom", false));
	}

	/**
	 * Returns the child page whose isPupilin flag equals mine, or fails the test with an
	 * AssertionError if no such page is attached.
	 */
	private static Fragment page(ActiveListFragment active, boolean mine) {
		for (Fragment f : active.getChildFragmentManager().getFragments()) {
			if (f instanceof PublicClassListFragment && f.getArguments().getBoolean("isPupilin") == mine) {
				return f;
			}
		}
		throw new AssertionError("no page");
	}

	/** Taps the grid cell that shows the text. */
	private static void tapCell(MainActivity main, String text) {
		GridView grid = (GridView) main.findViewById(R.id.home_gridview);
		texts(grid);
		View cell = viewWithText(grid, text);
		// viewWithText may return a view nested inside the cell, so the loop climbs parents until
		// it reaches a direct child of the grid, whose position the grid can look up.
		while (cell.getParent() != grid) {
			cell = (View) cell.getParent();
		}
		int position = grid.getPositionForView(cell);
		grid.performItemClick(cell, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a row of the latest dialog's list, building the row from the adapter as openTool
	 * does, then drains the looper so the choice takes effect.
	 */
	private static void clickDialogItem(int position) {
		View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ListView list = findList(decor);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first ListView found in child order, or null if there is
	 * none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses the top of the wheel's ring and drags until the wheel is turned by the angle. */
	private static void turn(PostWheelView wheel, double wheelAngle) {
		// Touch points lie on a circle of radius 0.42 × width around the centre. Down is at -π/2,
		// the top, and move and up are at wheelAngle - 1.57, close to wheelAngle - π/2. For -π/3
		// that is about -2.62 rad, so cos ≈ -0.87 and sin ≈ -0.5, and the finger ends up to the
		// upper left.
		int size = wheel.getWidth();
		long down = SystemClock.uptimeMillis();
		double[] angles = { -Math.PI / 2, wheelAngle - 1.57, wheelAngle - 1.57 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < angles.length; i++) {
			float x = (float) (size / 2f + size * 0.42 * Math.cos(angles[i]));
			float y = (float) (size / 2f + size * 0.42 * Math.sin(angles[i]));
			// Every event shares the same down time, so together they form one gesture; each event
			// is recycled after dispatch.
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], x, y, 0);
			wheel.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends down, two moves and up at x 240; for drag(…, 500, 100) the y values are 500, 300, 100
	 * and 100. Nothing drains the looper here, so callers wait with idleUntil.
	 */
	private static void drag(View layout, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		float[] ys = { fromY, (fromY + toY) / 2, toY, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], 240, ys[i], 0);
			layout.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
