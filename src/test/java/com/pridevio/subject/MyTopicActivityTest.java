/*
 * Checks MyTopicActivity's subject grid for a fresh pupil. The grid shows the grade's three
 * subjects plus an add cell at the end. A pick from the add dialog inserts a subject before that
 * cell and reports it to the backend. A cell click opens MyTopicTabActivity on that subject's
 * page. setUp logs in and refreshes SubjectManager, so the grid is built from this pupil's
 * subjects.
 */
package com.pridevio.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.pridevio.TestSupport;
import com.pridevio.activity.MyTopicActivity;
import com.pridevio.activity.MyTopicTabActivity;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class MyTopicActivityTest {

	private UserInfo user;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		user = TestSupport.loginPupil("subjects1");
		SubjectManager.getInstance().refresh();
	}

	/** The first subject the backend recorded as added by the user, or null. */
	private static String[] addedSubject(int userId) {
		// Reads under the store lock; element 1 of the returned array holds the subject's name, as
		// the 电影 check below shows.
		synchronized (Backend.get().store()) {
			List<String[]> added = State.of(Backend.get().store()).addedSubjects.get(userId);
			return added == null || added.isEmpty() ? null : added.get(0);
		}
	}

	@Test
	public void loadsAddsAndOpensSubjects() {
		MyTopicActivity activity = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.home_gridview);
		assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4)); // 语文, 数学, 英语 of 五年级, and the add cell
		assertEquals("数学", ((SubjectInfo) grid.getAdapter().getItem(1)).subjectName);

		Rows.click(grid, 3); // the add cell
		Rows.pickInLatestDialog(1); // 电影
		// 电影 (type movie) takes index 3 and pushes the add cell to 4, so the count grows from 4 to
		// 5.
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("movie", SubjectManager.getInstance().getSubjects().get(3).subjectType);
		assertTrue(TestSupport.idleUntil(() -> addedSubject(user.pupilId) != null));
		assertEquals("电影", addedSubject(user.pupilId)[1]);

		Rows.click(grid, 1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyTopicTabActivity.class.getName(), open.getComponent().getClassName());
		SubjectInfo math = (SubjectInfo) open.getSerializableExtra("subjectInfo");
		assertEquals("math", math.subjectType);

		// The tab screen has one page per subject, 4 including 电影, and opens at the clicked
		// subject's index 1.
		MyTopicTabActivity tabs = Robolectric.buildActivity(MyTopicTabActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.topic_tab_pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("数学", pager.getAdapter().getPageTitle(1));
	}

	@Test
	public void addingASubjectTwiceOnlyWarns() {
		MyTopicActivity activity = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.home_gridview);
		assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
		Rows.click(grid, 3);
		Rows.pickInLatestDialog(0); // 音乐
		// After the first add the add cell sits at index 4, so the second pick of 音乐 goes through
		// it; the duplicate only shows a toast and leaves the count at 5.
		Rows.click(grid, 4);
		Rows.pickInLatestDialog(0); // 音乐 again

		assertEquals("要添加的科目已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(5, grid.getAdapter().getCount());
	}
}
