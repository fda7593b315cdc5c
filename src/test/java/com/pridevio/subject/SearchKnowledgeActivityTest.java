/*
 * Robolectric tests of micro-course search for a logged-in fifth-grade pupil. They cover the
 * subject list with course counts, keyword search, the knowledge-point filter screen and the
 * player. Robolectric only records the screens that are started, so the tests build each started
 * activity from its recorded intent and hand its result back with receiveResult. Answers from the
 * backend arrive later, so every check on a list waits with TestSupport.idleUntil. The one list
 * view swaps adapters between subjects and courses; showsCourses tells which adapter it holds, and
 * rowOf finds a subject or knowledge-point row by name.
 */
package com.pridevio.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.SearchKnowledgeActivity;
import com.pridevio.activity.SelectFilterKnowledgeActivity;
import com.pridevio.adapter.KnowledgeSubjectAdapter;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectAndMicNumber;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.request.MicroCourseRequest;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchKnowledgeActivityTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		TestSupport.loginPupil("course1"); // 五年级: courses 201-203 (数学) and 204 (英语)
	}

	/**
	 * Checking the adapter type as well as the count keeps the two-row subject list from passing a
	 * wait for two course results.
	 */
	private static boolean showsCourses(ListView list, int count) {
		return list.getAdapter() instanceof SearchKnowledgeActivity.MicroCourseAdapter && list.getAdapter().getCount() == count;
	}

	/**
	 * Casts every item to SubjectAndMicNumber, so it only fits subject or knowledge-point lists
	 * and not course results. It returns -1 when no row has the name.
	 */
	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SubjectAndMicNumber item = (SubjectAndMicNumber) list.getAdapter().getItem(i);
			if (name.equals(item.subjectName) || name.equals(item.knowledgePoint)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void searchesFiltersAndPlaysMicroCourses() {
		SearchKnowledgeActivity activity = Robolectric.buildActivity(SearchKnowledgeActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lsv_micro_course);
		// Two subject rows, 数学 and 英语; 数学 counts 3 courses, which matches courses 201-203.
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2));
		assertEquals(3, ((SubjectAndMicNumber) list.getAdapter().getItem(rowOf(list, "数学"))).micNumber);

		EditText keyword = (EditText) activity.findViewById(R.id.et_search_by_keyword);
		// Typing alone starts the search, and no button is pressed. The wait holds until the
		// course adapter has the single match.
		keyword.setText("分数");
		assertTrue(TestSupport.idleUntil(() -> showsCourses(list, 1)));
		assertEquals("分数的加减法", ((MicroCourseInfo) list.getAdapter().getItem(0)).title);
		// A keyword that matches nothing leaves the empty view visible with its message.
		keyword.setText("没有这个词");
		View empty = activity.findViewById(R.id.include_empty_view);
		assertTrue(TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE));
		assertEquals("为搜索到相关数据", ((TextView) empty.findViewById(R.id.empty_view_text)).getText().toString());
		// Cancel restores the subject adapter at once, without a wait.
		activity.findViewById(R.id.btn_cancel).performClick();
		assertTrue(list.getAdapter() instanceof KnowledgeSubjectAdapter);

		// Filter 数学 by a knowledge point picked on the filter screen.
		Rows.click(list, rowOf(list, "数学"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the bars hide
		// Pops the recorded start-for-result; its intent names the tapped subject in
		// currentSubject.
		ShadowActivity.IntentForResult filter = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SelectFilterKnowledgeActivity.class.getName(), filter.intent.getComponent().getClassName());
		assertEquals("数学", filter.intent.getStringExtra("currentSubject"));
		SelectFilterKnowledgeActivity picker = Robolectric.buildActivity(SelectFilterKnowledgeActivity.class, filter.intent)
				.setup().get();
		ListView points = (ListView) picker.findViewById(R.id.lsv_knowledge);
		// The six knowledge points of 数学 come from the backend, so the test waits for them.
		assertTrue(TestSupport.idleUntil(() -> points.getAdapter().getCount() == 6));
		// Tapping a point sets RESULT_OK on the picker right away.
		Rows.click(points, rowOf(points, "乘法"));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Delivers the picker's own result intent to the search screen. The filtered search then
		// shows one course.
		shadowOf(activity).receiveResult(filter.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(TestSupport.idleUntil(() -> showsCourses(list, 1)));
		assertEquals("小数乘法", ((MicroCourseInfo) list.getAdapter().getItem(0)).title);

		Rows.click(list, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaPlayActivityForMicroCourse.class.getName(), play.getComponent().getClassName());
		// The tapped course is 203, which is 小数乘法 among the pupil's courses.
		assertEquals(203, play.getIntExtra("course_id", -1));
		MediaPlayActivityForMicroCourse player = Robolectric.buildActivity(MediaPlayActivityForMicroCourse.class, play)
				.setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.video_view);
		// With no direct path, the video URI is the server's download URL plus the course's file
		// id.
		assertEquals(ServerConfig.fileDownloadUrl + "?file_id=7003", shadowOf(video).getVideoURIString());
		assertEquals("小数乘法", ((TextView) player.findViewById(R.id.tv_course_title)).getText().toString());

		// Back leaves the results for the subject list before it leaves the screen.
		activity.onBackPressed();
		// The first back only swaps the subject adapter in again, and the screen stays open.
		assertTrue(list.getAdapter() instanceof KnowledgeSubjectAdapter);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void leavingTheFilterWithoutAPickShowsTheSubjectsAgain() {
		SearchKnowledgeActivity activity = Robolectric.buildActivity(SearchKnowledgeActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lsv_micro_course);
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2));
		Rows.click(list, rowOf(list, "英语"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the bars hide
		// The search bar stays hidden while the filter screen is in front.
		assertEquals(View.GONE, activity.findViewById(R.id.rl_search_layout).getVisibility());
		ShadowActivity.IntentForResult filter = shadowOf(activity).getNextStartedActivityForResult();
		SelectFilterKnowledgeActivity picker = Robolectric.buildActivity(SelectFilterKnowledgeActivity.class, filter.intent)
				.setup().get();
		picker.onBackPressed();
		// Forwards whatever result code and intent the picker holds after back without a pick.
		shadowOf(activity).receiveResult(filter.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// The bar comes back and the adapter is still the subject list, so a subject tap opens the
		// filter again.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_search_layout).getVisibility());
		Rows.click(list, rowOf(list, "数学")); // still the subject list: opens the filter again
		assertEquals(SelectFilterKnowledgeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aSubjectTappedBeforeTheSearchAnswersOpensItsFilter() {
		SearchKnowledgeActivity activity = Robolectric.buildActivity(SearchKnowledgeActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lsv_micro_course);
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2));
		((EditText) activity.findViewById(R.id.et_search_by_keyword)).setText("分数");
		// The search has not answered yet, so the subject list is still shown.
		assertTrue(list.getAdapter() instanceof KnowledgeSubjectAdapter);
		// A tap that lands before the search answers is handled as a subject tap and opens that
		// subject's filter.
		Rows.click(list, rowOf(list, "英语"));

		ShadowActivity.IntentForResult filter = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SelectFilterKnowledgeActivity.class.getName(), filter.intent.getComponent().getClassName());
		assertEquals("英语", filter.intent.getStringExtra("currentSubject"));
	}

	@Test
	public void aCourseDetailIsReportedLoaded() {
		ClientApplication app = ClientApplication.getInstance();
		// Runs the detail request for course 201 of the logged-in pupil through TestSupport.run
		// and checks the status it returns. getCourse then holds the parsed course, the fractions
		// course also found by keyword.
		MicroCourseRequest request = new MicroCourseRequest(app.getDataManager().getUserInfo(app).pupilId, 2, 201);
		assertEquals(207, TestSupport.run(request));
		assertEquals("分数的加减法", request.getCourse().title);
	}

	@Test
	public void thePlayerMovesThroughTheCourseList() {
		// Builds two courses without the backend. The first plays from a direct URL in videoPaths;
		// the second only has a file id in videoIds.
		ArrayList<MicroCourseInfo> courses = new ArrayList<MicroCourseInfo>();
		for (int i = 0; i < 2; i++) {
			MicroCourseInfo course = new MicroCourseInfo();
			course.courseId = 300 + i;
			course.title = "课" + i;
			course.videoPaths = i == 0 ? "http://videos.test/a.mp4" : "";
			course.videoIds = i == 0 ? "" : "7100";
			courses.add(course);
		}
		Intent intent = new Intent(ClientApplication.getInstance(), MediaPlayActivityForMicroCourse.class)
				.putExtra("course_id", 301).putExtra("micNumber", 2).putExtra("micro_infos", courses);
		MediaPlayActivityForMicroCourse player = Robolectric.buildActivity(MediaPlayActivityForMicroCourse.class, intent)
				.setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.video_view);
		TextView position = (TextView) player.findViewById(R.id.tv_course_position);
		// Without curPosition the course is found by its id.
		assertEquals("2/2", position.getText().toString());
		assertEquals(ServerConfig.fileDownloadUrl + "?file_id=7100", shadowOf(video).getVideoURIString());

		// Previous moves to 1/2 and plays the direct path. On the first course the previous button
		// is disabled.
		player.findViewById(R.id.btn_previous).performClick();
		assertEquals("1/2", position.getText().toString());
		assertEquals("http://videos.test/a.mp4", shadowOf(video).getVideoURIString());
		assertFalse(player.findViewById(R.id.btn_previous).isEnabled());
	}
}
