/*
 * Robolectric tests drive SchoolSelectActivity with a plain list of names, given as select_items
 * or select_array, in multiple or single choice, and with the province list that leads down to a
 * school, grade and class. Each test starts the local backend in setUp, builds the screen through
 * start and taps rows with Rows. For plain lists, result reads the picked names back from the
 * finished activity. The last test logs a pupil in and waits for the directory download toast
 * before tapping. It then checks the saved school both in the app's stored user info and in the
 * backend store.
 */
package com.pridevio.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.SchoolSelectActivity;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class SchoolSelectActivityTest {

	private ClientApplication app;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
	}

	/**
	 * Sets the component on the caller's intent so the extras the test put on it reach the screen;
	 * setup() takes the activity through create, start and resume before it is returned.
	 */
	private SchoolSelectActivity start(Intent intent) {
		intent.setClass(app, SchoolSelectActivity.class);
		return Robolectric.buildActivity(SchoolSelectActivity.class, intent).setup().get();
	}

	/**
	 * Fails the test unless the activity is finishing with RESULT_OK, then casts the serializable
	 * "result" extra to a list of names without checking its type.
	 */
	@SuppressWarnings("unchecked")
	private static List<String> result(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return (List<String>) shadowOf(activity).getResultIntent().getSerializableExtra("result");
	}

	@Test
	public void checkedItemsComeBackAsResult() {
		// As the topic screen starts it: a list, multiple choice by default.
		SchoolSelectActivity activity = start(new Intent().putStringArrayListExtra("select_items",
				new ArrayList<String>(Arrays.asList("A", "B", "C", "D"))));
		ListView list = (ListView) activity.findViewById(R.id.listview_items);
		assertEquals(5, list.getAdapter().getCount()); // 全选 first

		// The leading row shifts every item down by one, so position 2 is "B" and position 4 is
		// "D"; the result keeps list order.
		Rows.click(list, 2);
		Rows.click(list, 4);
		activity.findViewById(R.id.btn_common).performClick();

		assertEquals(Arrays.asList("B", "D"), result(activity));
	}

	@Test
	public void selectAllChecksEveryRow() {
		SchoolSelectActivity activity = start(new Intent().putExtra("select_array", new String[] { "A", "B" }));
		ListView list = (ListView) activity.findViewById(R.id.listview_items);

		// Tapping the leading row ticks both items, so confirming returns ["A", "B"].
		Rows.click(list, 0);
		activity.findViewById(R.id.btn_common).performClick();

		assertEquals(Arrays.asList("A", "B"), result(activity));
	}

	@Test
	public void singleChoiceOverAnotherListReturnsTheTappedName() {
		// As the create-topic row starts it for the subject.
		SchoolSelectActivity activity = start(new Intent().putExtra("multiple_choice", false)
				.putStringArrayListExtra("select_items", new ArrayList<String>(Arrays.asList("语文", "数学"))));

		// In single choice one tap finishes the screen without the confirm button. Position 1
		// gives "数学", so here no extra row sits in front of the names.
		Rows.click((ListView) activity.findViewById(R.id.listview_items), 1);

		assertEquals(Arrays.asList("数学"), result(activity));
	}

	@Test
	public void walksProvinceToClassAndSavesTheSchool() {
		UserInfo user = TestSupport.loginPupil("school1");
		String[] provinces = app.getResources().getStringArray(R.array.province);
		SchoolSelectActivity activity = start(new Intent().putExtra("select_array", provinces)
				.putExtra("multiple_choice", false));
		// No school is stored yet: the directory is downloaded first.
		assertTrue(TestSupport.idleUntil(() -> "加载成功!".equals(ShadowToast.getTextOfLatestToast())));
		ListView list = (ListView) activity.findViewById(R.id.listview_items);
		TextView tips = (TextView) activity.findViewById(R.id.select_tips);

		// Confirming before any school, grade or class is picked only shows this toast and leaves
		// the screen open.
		activity.findViewById(R.id.btn_common).performClick();
		assertEquals("学校、年级、班级至少选择一项!", ShadowToast.getTextOfLatestToast());

		// A province without schools leaves the provinces on screen.
		Rows.click(list, Arrays.asList(provinces).indexOf("上海"));
		// An unchanged count shows the adapter still holds the province list.
		assertEquals(provinces.length, list.getAdapter().getCount());

		Rows.click(list, Arrays.asList(provinces).indexOf("江苏"));
		// Picking a province with schools swaps the tip to the city prompt and the list to that
		// province's two cities.
		assertEquals(app.getString(R.string.select_city), tips.getText().toString());
		assertEquals("南京市", list.getAdapter().getItem(0));
		assertEquals(2, list.getAdapter().getCount());
		Rows.click(list, 0);
		assertEquals("玄武区", list.getAdapter().getItem(1));
		// Back steps up one level.
		activity.findViewById(R.id.btn_back).performClick();
		// Runs what the back button posted on the main looper before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The list is back at the city level, where 苏州市 is the second city.
		assertEquals("苏州市", list.getAdapter().getItem(1));
		Rows.click(list, 0);
		Rows.click(list, 0); // 鼓楼区
		assertEquals("南京第十三中学", list.getAdapter().getItem(1));
		Rows.click(list, 1);
		// Lets delayed work after the school tap run, so the grade list is in the adapter before
		// it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("初一", list.getAdapter().getItem(6));
		Rows.click(list, 6);
		assertEquals("3班", list.getAdapter().getItem(2));
		Rows.click(list, 2);
		activity.findViewById(R.id.btn_common).performClick();
		assertTrue(TestSupport.idleUntil(() -> activity.isFinishing()));

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		UserInfo saved = app.getDataManager().getUserInfo(app);
		assertEquals("南京第十三中学", saved.school);
		// The stored grade carries a term suffix, 上 or 下, chosen when the test runs. The assertion
		// message shows the actual value.
		assertTrue(saved.grade, saved.grade.equals("初一上") || saved.grade.equals("初一下"));
		assertEquals("3班", saved.pupilClass);
		// Holds the store's monitor while reading, so the read does not interleave with other code
		// that locks the same object.
		synchronized (Backend.get().store()) {
			User server = Backend.get().store().user(user.pupilId);
			assertEquals("南京第十三中学", server.school);
			assertEquals(saved.grade, server.grade);
			assertEquals("3班", server.pupilClass);
		}
	}
}
