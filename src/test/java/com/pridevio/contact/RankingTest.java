/*
 * Tests of the ranking screen, whose pages are support fragments switched by radio buttons.
 * shownList returns the ListView of whichever page is visible, and rows from ContactTestSupport
 * turns each row into its cell texts joined by "|". setUp joins the logged-in pupil to class 1, so
 * the class page has one class to list.
 */
package com.pridevio.contact;

import static com.pridevio.contact.ContactTestSupport.clickRow;
import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.contact.ContactTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.pridevio.TestSupport;
import com.pridevio.activity.RankingListActivity;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ClassInfoRequest;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	private UserInfo me;
	private RankingListActivity ranking;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		me = TestSupport.loginPupil("wo");
		ClassInfoRequest join = new ClassInfoRequest("", "1", 2);
		join.setStudentId(me.pupilId);
		assertEquals(193, TestSupport.run(join));
		ranking = Robolectric.buildActivity(RankingListActivity.class).setup().get();
	}

	/** The list of the ranking page shown now. */
	private ListView shownList() {
		// Several ranking fragments can be attached at once. Only the visible one is the page the
		// user sees, so the loop returns the first visible one and fails if none is visible.
		for (Fragment page : ranking.getSupportFragmentManager().getFragments()) {
			if (page.isVisible()) {
				return (ListView) page.getView().findViewById(R.id.lsv_ranking_data);
			}
		}
		throw new AssertionError("no ranking page shown");
	}

	@Test
	public void theWholeCountryRankingPutsMeFirstWithMyRank() {
		ListView list = shownList();
		assertTrue(idleUntil(() -> rows(list).size() == 5));
		// The first row summarises the pupil's own rank and hours. The same pupil appears again as
		// the fifth row with rank 4.
		assertEquals(Arrays.asList("我|第4名|0.0h", "|学霸小李|100.0h", "|小红|50.0h", "|小刚|25.0h", "4|wo|0.0h"), rows(list));
	}

	@Test
	public void myClassesLeadToAClassRankingAndBackReturnsToThem() {
		ranking.findViewById(R.id.rb_class_ranking).performClick();
		// Idling the main looper lets the fragment switch from the radio click take effect before
		// shownList looks for the visible page.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = shownList();
		assertTrue(idleUntil(() -> rows(list).size() == 1));
		assertEquals("五年级数学提高班|五年级 数学  教师：王老师", rows(list).get(0));

		// Clicking the class row refills the same ListView with that class's ranking. That is why
		// the old list reference still sees 4 rows, with the pupil 3rd.
		clickRow(list, 0);
		assertTrue(idleUntil(() -> rows(list).size() == 4));
		assertEquals("我|第3名|0.0h", rows(list).get(0));

		// The first back press returns from the class ranking to the class list without finishing.
		// Only the second press finishes the activity.
		ranking.onBackPressed();
		assertEquals(Arrays.asList("五年级数学提高班|五年级 数学  教师：王老师"), rows(list));
		assertFalse(ranking.isFinishing());
		ranking.onBackPressed();
		assertTrue(ranking.isFinishing());
	}

	@Test
	public void withoutClassesTheClassPageShowsItsEmptyView() {
		// After the reset the test expects the class page to load no classes, so it shows its
		// empty view instead of rows.
		Backend.get().reset();
		ranking.findViewById(R.id.rb_class_ranking).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View empty = ((View) shownList().getParent()).findViewById(R.id.empty_view_layout);
		assertTrue(idleUntil(() -> empty.getVisibility() == View.VISIBLE));
	}
}
