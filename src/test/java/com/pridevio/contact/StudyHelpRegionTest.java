/*
 * Tests of four unrelated screens: the study plans of joined classes, the interest page's WebView,
 * the two-entry help list with its detail pages, and the region editor when locating times out.
 * Each test builds its own activity; setUp only starts the backend.
 */
package com.pridevio.contact;

import static com.pridevio.contact.ContactTestSupport.clickRow;
import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.contact.ContactTestSupport.rows;
import static com.pridevio.contact.ContactTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.pridevio.TestSupport;
import com.pridevio.activity.HelpListActivity;
import com.pridevio.activity.HelpListDetailActivity;
import com.pridevio.activity.InterestBolgActivity;
import com.pridevio.activity.RegionEditActivity;
import com.pridevio.activity.StudyPlanJJWActivity;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ClassInfoRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyHelpRegionTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	@Test
	public void studyPlansOfMyClassesAreListedNewestFirst() {
		UserInfo me = TestSupport.loginPupil("wo");
		ClassInfoRequest join = new ClassInfoRequest("", "1", 2);
		join.setStudentId(me.pupilId);
		// Study plans come from the classes the pupil has joined, so the pupil joins class 1
		// before the screen opens.
		assertEquals(193, TestSupport.run(join));
		StudyPlanJJWActivity plans = Robolectric.buildActivity(StudyPlanJJWActivity.class).setup().get();
		// Idling runs the work the screen posted during setup before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) plans.findViewById(R.id.study_plan_list);

		assertTrue(idleUntil(() -> rows(list).size() == 2));
		List<String> shown = rows(list);
		// The row text is the failure message, so a mismatch shows what the row actually held. The
		// first row is still pending; the second has expired and carries a teacher comment.
		assertTrue(shown.get(0), shown.get(0).startsWith("[数学] 分数的加减法练习|截止") && shown.get(0).endsWith("待完成"));
		assertTrue(shown.get(1), shown.get(1).endsWith("已过期  老师评语：完成得很好"));
	}

	@Test
	public void theInterestPageLoadsTheTribeSite() {
		InterestBolgActivity page = Robolectric.buildActivity(InterestBolgActivity.class).setup().get();
		assertEquals("http://buluo.qq.com/p/index.html",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void theHelpListOpensEachOfItsTwoPages() {
		HelpListActivity help = Robolectric.buildActivity(HelpListActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.help_listview);
		assertEquals(2, rows(list).size());
		String[] expected = {"学情分析功能介绍", "如何使用专注模式"};
		// Each pass checks the row title, clicks it, and builds the detail screen from the intent
		// the click started. The detail screen must then show the same title somewhere in its
		// window.
		for (int i = 0; i < 2; i++) {
			assertEquals(expected[i], rows(list).get(i));
			clickRow(list, i);
			Intent open = shadowOf(help).getNextStartedActivity();
			HelpListDetailActivity detail = Robolectric.buildActivity(HelpListDetailActivity.class, open).setup().get();
			assertTrue(texts(detail.getWindow().getDecorView()).contains(expected[i]));
		}
	}

	@Test
	public void theRegionIsTypedWhenLocatingFailsAndReturned() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), RegionEditActivity.class).putExtra("title", "所在地区");
		RegionEditActivity region = Robolectric.buildActivity(RegionEditActivity.class, open).setup().get();
		assertTrue(texts(region.getWindow().getDecorView()).contains("所在地区"));

		// Advancing the main looper clock by 12 seconds lets the locating timeout fire, which
		// posts the toast checked next.
		shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.SECONDS);
		assertEquals("12秒内还没有定位成功，停止定位", ShadowToast.getTextOfLatestToast());
		((EditText) region.findViewById(R.id.edit_user_region)).setText("北京 海淀区");
		// A typed region brings up no search suggestions, so the suggestion list's adapter stays
		// empty.
		assertEquals(0, ((ListView) region.findViewById(R.id.searched_region)).getAdapter().getCount());
		// btn_common returns RESULT_OK with the typed text under "user_region", and the test
		// checks both.
		region.findViewById(R.id.btn_common).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(region).getResultCode());
		assertEquals("北京 海淀区", shadowOf(region).getResultIntent().getStringExtra("user_region"));
	}
}
