/*
 * Runs MainActivity's first tab against the in-process backend and reads the feed as visible
 * texts. MainTestSupport.texts lays the RecyclerView out at 480 x 6000, so every row exists.
 * saveTopic stores topics on the device through DataManager, which is where the feed's topics of
 * today come from. idleUntil polls while the feed's requests answer. One test swaps a backend
 * route by reflection and restores it in finally.
 */
package com.pridevio.main;

import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.TestSupport.nextStarted;
import static com.pridevio.main.MainTestSupport.startMain;
import static com.pridevio.TestSupport.target;
import static com.pridevio.main.MainTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.Backend;

/**
 * The first tab's home feed against the backend: banner, subjects, sign-in, today's study and
 * rank, today's micro courses and topics; pull to refresh; a topic opens; a guest's feed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	private ClientApplication app;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
	}

	@Test
	public void feedShowsTodaysStudyAndOpensATopic() {
		TestSupport.loginPupil("xueba02");
		saveTopic("分数的意义");
		MainActivity main = startMain();
		final View feed = main.findViewById(R.id.recycler_view);

		// The feed fills in over several idle rounds, so all these texts are awaited together
		// before the rest are asserted in one pass.
		assertTrue(idleUntil(() -> texts(feed).contains("小数乘法") && texts(feed).contains("全国第2名")
				&& texts(feed).contains("分数的意义") && texts(feed).contains("今日已签到，连续签到1天")
				&& texts(feed).contains("每天整理错题，成绩稳步提高")));
		List<String> texts = texts(feed);
		assertTrue(texts.containsAll(java.util.Arrays.asList("语文", "数学", "英语", "百视通", "分享", "今日学习1.0小时",
				"被打断3次", "分数的加减法")));
		// Opening the feed as a logged-in pupil signs in automatically, and the success toast
		// shows the one-day streak.
		assertEquals("签到成功，已连续签到1天", ShadowToast.getTextOfLatestToast());

		MainTestSupport.tapRow(feed, "分数的意义");
		// tapRow clicks the RecyclerView item holding the text. The intent it starts carries the
		// saved CreateTopicInfo under "topicInfo".
		Intent opened = nextStarted(main);
		assertEquals("com.pridevio.activity.TopicViewActivityNew", target(opened));
		assertEquals("分数的意义", ((CreateTopicInfo) opened.getSerializableExtra("topicInfo")).mKnowledgePoint);
	}

	@Test
	public void pullDownReloadsTodaysTopics() {
		TestSupport.loginPupil("xiaoming");
		MainActivity main = startMain();
		final View feed = main.findViewById(R.id.recycler_view);
		assertTrue(idleUntil(() -> texts(feed).contains("今天还没有录入错题")));

		saveTopic("长方体");
		// Lays the views out before the gesture, so the touch events land on a measured swipe
		// layout.
		texts(feed);
		pullDown(main.findViewById(R.id.swipe_container));
		assertTrue(idleUntil(() -> texts(feed).contains("长方体")));
		assertFalse(texts(feed).contains("今天还没有录入错题"));
	}

	@Test
	public void guestSeesBannerAndDefaultSubjectsAndIsAskedToLogIn() {
		MainActivity main = startMain();
		final View feed = main.findViewById(R.id.recycler_view);
		assertTrue(idleUntil(() -> texts(feed).contains("每天整理错题，成绩稳步提高")));
		assertTrue(idleUntil(() -> ((ImageView) feed.findViewById(R.id.banner_image)).getDrawable() != null));
		List<String> texts = texts(feed);
		assertTrue(texts.contains("百视通"));
		// A guest's feed has no sign-in entry. Tapping a subject sends the guest to the login
		// screen instead.
		assertFalse(texts.contains("签到"));

		MainTestSupport.tapRow(feed, "百视通");
		assertEquals("com.pridevio.activity.LoginActivity", target(nextStarted(main)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void feedStaysWhenTheGradesSubjectsFailToLoad() throws Exception {
		// The route table is private, so the real find_subjects handler is read by reflection and
		// kept for the finally block.
		Field routes = Backend.class.getDeclaredField("px");
		routes.setAccessible(true);
		Map<String, Backend.Handler> px = (Map<String, Backend.Handler>) routes.get(Backend.get());
		Backend.Handler findSubjects = px.get("find_subjects");
		// The replacement handler fails every subject request with a busy message. The feed must
		// still show its other sections and the failure toast.
		Backend.get().px("find_subjects", c -> Backend.fail("系统繁忙"));
		try {
			TestSupport.loginPupil("xiaoming");
			MainActivity main = startMain();
			final View feed = main.findViewById(R.id.recycler_view);

			assertTrue(idleUntil(() -> ShadowToast.showedToast("获取学科失败")));
			assertTrue(idleUntil(() -> texts(feed).containsAll(java.util.Arrays.asList("每天整理错题，成绩稳步提高",
					"今天还没有录入错题", "百视通", "分享"))));
		} finally {
			// Restoring the handler in finally keeps the failing route from reaching other tests
			// that use this backend, even when an assertion above fails.
			Backend.get().px("find_subjects", findSubjects);
		}
	}

	/** A topic recorded today on this device. */
	private void saveTopic(String knowledgePoint) {
		CreateTopicInfo topic = new CreateTopicInfo();
		topic.mSubjectType = "math";
		topic.mKnowledgePoint = knowledgePoint;
		topic.mTopUrlKey = "top_" + knowledgePoint;
		topic.mCreateTime = System.currentTimeMillis();
		app.getDataManager().saveTopic(app, topic, false);
	}

	private static void pullDown(View layout) {
		long down = SystemClock.uptimeMillis();
		// The gesture is one drag at x 240: down at y 20, moves to 200 and 400, then up at 400, a
		// 380 px pull downwards.
		float[] ys = { 20, 200, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Every event shares the same down time, so the layout treats all four as one gesture.
			// Each event is recycled after dispatch.
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], 240, ys[i], 0);
			layout.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
