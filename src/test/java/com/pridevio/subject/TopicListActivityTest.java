/*
 * Robolectric tests of TopicListActivity for math. setUp starts the backend and logs in pupil
 * topics1. Topics are built with topic and stored through the data manager before openMath starts
 * the screen. The list loads later, so each test waits with idleUntil before tapping. The tests
 * cover the local list and opening a topic, the fetch from the server when nothing is local, a
 * guest's empty list, and marking topics for the print box.
 */
package com.pridevio.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TopicListActivity;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.printbox.PrintBoxActivity;
import com.pridevio.request.TopicUploadRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {

	private ClientApplication app;
	private UserInfo user;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
		user = TestSupport.loginPupil("topics1");
	}

	/**
	 * Gives every topic an error count of 1. SearchTopicAndMicCourseActivityTest reuses it for its
	 * own topics.
	 */
	static CreateTopicInfo topic(String key, String subject, long time) {
		CreateTopicInfo topic = new CreateTopicInfo();
		topic.mTopUrlKey = key;
		topic.mSubjectType = subject;
		topic.mCreateTime = time;
		topic.mErrorNum = 1;
		return topic;
	}

	private void save(CreateTopicInfo topic) {
		app.getDataManager().saveTopic(app, topic, false);
	}

	private TopicListActivity openMath() {
		// The screen's title comes from the display name "数学" of the SubjectInfo it is given.
		Intent intent = new Intent(app, TopicListActivity.class).putExtra("subjectInfo", new SubjectInfo("math", "数学"));
		return Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
	}

	@Test
	public void listsTheSubjectsTopicsAndOpensOne() {
		long now = System.currentTimeMillis();
		save(topic("math_old", "math", now - 60000));
		save(topic("math_new", "math", now));
		save(topic("english_1", "english", now));
		CreateTopicInfo draft = topic("math_draft", "math", now);
		draft.isDraft = 1;
		save(draft);

		TopicListActivity activity = openMath();
		ListView list = (ListView) activity.findViewById(R.id.topic_list);
		// Only the two math topics that are not drafts are listed: the english topic and the draft
		// are left out.
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2));
		assertEquals("数学", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());

		// Row 0 is math_new, so the newer topic comes first.
		Rows.click(list, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicViewActivityNew.class.getName(), open.getComponent().getClassName());
		assertEquals("math_new", ((CreateTopicInfo) open.getSerializableExtra("topicInfo")).mTopUrlKey);
		// The viewer gets the whole list of the subject's topics to page through, not only the
		// tapped one.
		assertEquals(2, ((BaseInfo[]) open.getSerializableExtra("topics")).length);
		assertEquals("math", ((SubjectInfo) open.getSerializableExtra("subjectInfo")).subjectType);
	}

	@Test
	public void aSubjectWithoutLocalTopicsIsFetchedFromTheServer() {
		// Uploads a math topic to the server first and checks the status TestSupport.run returns.
		// No math topic is stored locally, so opening the list fetches it and stores it in the
		// app.
		assertEquals(157, TestSupport.run(new TopicUploadRequest(app, topic("math_server", "math", 1000L), user)));

		ListView list = (ListView) openMath().findViewById(R.id.topic_list);
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1));

		assertEquals(1, list.getAdapter().getCount());
		assertNotNull(app.getDataManager().findTopicByUrlKey(app, "math_server"));
	}

	@Test
	public void aGuestWithoutLocalTopicsSeesTheEmptyList() {
		// Clearing the login leaves a guest. The list stays empty and the empty view shows, after
		// a longer wait bound passed to idleUntil.
		app.getDataManager().clearLoginInfo(app);

		TopicListActivity activity = openMath();
		View empty = activity.findViewById(R.id.topic_list_empty);
		assertTrue(TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));

		ListView list = (ListView) activity.findViewById(R.id.topic_list);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void printSelectionPutsTopicsIntoThePrintBox() {
		long now = System.currentTimeMillis();
		save(topic("math_1", "math", now - 60000));
		save(topic("math_2", "math", now));
		TopicListActivity activity = openMath();
		ListView list = (ListView) activity.findViewById(R.id.topic_list);
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2));
		View bar = activity.findViewById(R.id.print_edit_bar);
		assertEquals(View.GONE, bar.getVisibility());

		// The title button toggles the print edit bar; a second tap hides it again.
		activity.findViewById(R.id.btn_common).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		activity.findViewById(R.id.btn_add_print_box).performClick();
		// Adding with nothing selected only shows the no-data toast.
		assertEquals(app.getString(R.string.toast_no_print_data), ShadowToast.getTextOfLatestToast());
		// Row 1 is the older math_1, the topic that later appears in the box.
		Rows.click(list, 1);
		activity.findViewById(R.id.btn_add_print_box).performClick();
		assertEquals("已将1道错题加入打印盒", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btn_common).performClick();
		assertEquals(View.GONE, bar.getVisibility());

		PrintBoxActivity box = Robolectric.buildActivity(PrintBoxActivity.class).setup().get();
		ListView boxList = (ListView) box.findViewById(R.id.print_box_list);
		assertEquals(1, boxList.getAdapter().getCount());
		assertEquals("math_1", ((CreateTopicInfo) boxList.getAdapter().getItem(0)).mTopUrlKey);
		// A long press on the box row removes it, leaving the list empty and the empty view shown.
		Rows.longClick(boxList, 0);
		assertEquals(0, boxList.getAdapter().getCount());
		assertTrue(box.findViewById(R.id.print_box_empty).getVisibility() == View.VISIBLE);
	}
}
