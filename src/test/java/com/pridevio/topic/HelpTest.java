/*
 * Tests of asking for a teacher's help from the topic viewer and of the pupil's help-request list.
 * Each test seeds topics for a logged-in pupil, presses buttons, and confirms through the
 * CustomAlertDialog. It then checks the toast text and the backend's help map, which is keyed by
 * topic id.
 */
package com.pridevio.topic;

import static com.pridevio.topic.TopicTestSupport.backend;
import static com.pridevio.topic.TopicTestSupport.currentPage;
import static com.pridevio.topic.TopicTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.activity.MyHelpActivity;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Asking a teacher for help on a topic; my help requests. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	private UserInfo user;

	@Before
	public void setUp() {
		user = TopicTestSupport.login("xiaojun");
	}

	/**
	 * Clicks add_help on the visible page and presses the positive button of the confirm dialog.
	 */
	private void askForHelp(TopicViewActivityNew viewer) {
		currentPage(viewer).findViewById(R.id.add_help).performClick();
		TopicTestSupport.confirmDialog();
	}

	@Test
	public void helpIsAskedOnceAndTheRefusalIsShown() throws Exception {
		CreateTopicInfo topic = TopicTestSupport.seedTopic(user, "math", "k-help", "勾股定理");
		TopicViewActivityNew viewer = TopicTestSupport.openViewer(new SubjectInfo("math", "数学"), topic);

		askForHelp(viewer);
		assertTrue(idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(backend().help.containsKey(topic.id));

		// The topic's id is now in the backend's help map, so a second request for it brings the
		// refusal toast.
		askForHelp(viewer);
		assertTrue(idleUntil(() -> "该题已在求助列表中".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void helpIsAskedFromTheViewerOpenedWithoutASubject() throws Exception {
		CreateTopicInfo topic = TopicTestSupport.seedTopic(user, "math", "k-nosubject", "勾股定理");
		// The viewer gets a null subjectInfo extra, yet the request still reaches the backend.
		TopicViewActivityNew viewer = TopicTestSupport.openViewer(null, topic);

		askForHelp(viewer);

		assertTrue(idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(backend().help.containsKey(topic.id));
	}

	@Test
	public void myHelpRequestsAreListedAndOneIsRemoved() throws Exception {
		CreateTopicInfo first = TopicTestSupport.seedTopic(user, "math", "k-h1", "勾股定理");
		// Its empty knowledge point is listed as "未指定知识点".
		CreateTopicInfo second = TopicTestSupport.seedTopic(user, "math", "k-h2", "");
		// The requests are put straight into the backend's map, so the list has something to load
		// without the viewer.
		backend().help.put(first.id, System.currentTimeMillis());
		backend().help.put(second.id, System.currentTimeMillis());

		MyHelpActivity help = Robolectric.buildActivity(MyHelpActivity.class).setup().get();
		final ListView list = (ListView) help.findViewById(R.id.help_topic_list);
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 holds the first-seeded topic numbered "02", and row 1 the second numbered "01".
		assertEquals("02  勾股定理", ((TextView) row.findViewById(R.id.topic_knowledge_point_tv)).getText().toString());
		assertEquals("01  未指定知识点", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.topic_knowledge_point_tv)).getText().toString());

		// Removes the first row's request, so only the second topic's id should remain in the
		// backend's map.
		row.findViewById(R.id.delete_help).performClick();
		TopicTestSupport.confirmDialog();

		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));
		assertEquals("移除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend().help.size());
		assertTrue(backend().help.containsKey(second.id));
	}
}
