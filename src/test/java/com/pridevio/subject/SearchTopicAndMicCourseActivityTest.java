/*
 * A single Robolectric test walks the topic and micro-course search. The keyword screen refuses an
 * empty keyword, then starts SearchContentByKnowledgeActivity with the keyword. That screen's
 * ViewPager holds two TopicAndMicroCourseFragment pages, told apart by their DATA_TYPE argument.
 * Fragment views and their data both appear later, so the test polls through page until each list
 * exists and has its row. Two local math topics are saved first, and only one of them names the
 * keyword among its knowledge points.
 */
package com.pridevio.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.SearchContentByKnowledgeActivity;
import com.pridevio.activity.SearchTopicAndMicCourseActivity;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.TopicAndMicroCourseFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTopicAndMicCourseActivityTest {

	/** The list of the results page of this data type, or null while it is not shown. */
	private static ListView page(SearchContentByKnowledgeActivity activity, int dataType) {
		// Scans every fragment the manager holds and skips those whose view is not created yet, so
		// a page still being set up reads as null.
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		for (Fragment f : fragments) {
			if (f instanceof TopicAndMicroCourseFragment && f.getView() != null
					&& f.getArguments().getInt(TopicAndMicroCourseFragment.DATA_TYPE) == dataType) {
				return (ListView) f.getView().findViewById(R.id.lsv_topic_or_mic);
			}
		}
		return null;
	}

	@Test
	public void searchesTopicsAndMicroCoursesOfAKnowledgePoint() {
		TestSupport.startBackend();
		ClientApplication app = ClientApplication.getInstance();
		TestSupport.loginPupil("search1"); // 五年级: micro course topics 201 (分数), 202, 203 of 数学
		long now = System.currentTimeMillis();
		// Saves math_old, three days old, whose knowledge points include 分数; math_today has none
		// and must not match.
		CreateTopicInfo fractions = TopicListActivityTest.topic("math_old", "math", now - 3 * 86400000L);
		fractions.mKnowledgePoint = "约分,分数";
		app.getDataManager().saveTopic(app, fractions, false);
		app.getDataManager().saveTopic(app, TopicListActivityTest.topic("math_today", "math", now), false);

		SearchTopicAndMicCourseActivity search = Robolectric.buildActivity(SearchTopicAndMicCourseActivity.class).setup().get();
		// With the keyword field empty, a tap only shows this toast and starts nothing.
		search.findViewById(R.id.btn_common).performClick();
		assertEquals("请输入查询的关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		((EditText) search.findViewById(R.id.et_input_remark)).setText("分数");
		search.findViewById(R.id.btn_common).performClick();
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchContentByKnowledgeActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("分数", results.getStringExtra("keyword"));

		SearchContentByKnowledgeActivity activity = Robolectric.buildActivity(SearchContentByKnowledgeActivity.class, results)
				.setup().get();
		// The pager holds two pages, one for topics and one for micro courses.
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.content_pager)).getAdapter().getCount());
		assertTrue(TestSupport.idleUntil(() -> page(activity, TopicAndMicroCourseFragment.TYPE_TOPIC) != null
				&& page(activity, TopicAndMicroCourseFragment.TYPE_TOPIC).getAdapter().getCount() == 1));
		ListView topics = page(activity, TopicAndMicroCourseFragment.TYPE_TOPIC);
		assertEquals("math_old", ((CreateTopicInfo) topics.getAdapter().getItem(0)).mTopUrlKey);
		assertTrue(TestSupport.idleUntil(() -> page(activity, TopicAndMicroCourseFragment.TYPE_MICRO_COURSE) != null
				&& page(activity, TopicAndMicroCourseFragment.TYPE_MICRO_COURSE).getAdapter().getCount() == 1));
		ListView courses = page(activity, TopicAndMicroCourseFragment.TYPE_MICRO_COURSE);

		// A micro-course result opens TopicViewActivityNew, not a player: the intent carries
		// isFromTiMiaoSha set and a math topic.
		Rows.click(courses, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicViewActivityNew.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isFromTiMiaoSha", false));
		assertEquals("math", ((CreateTopicInfo) open.getSerializableExtra("topicInfo")).mSubjectType);
	}
}
