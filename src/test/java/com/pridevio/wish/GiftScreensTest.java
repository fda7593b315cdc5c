/*
 * Checks the gift room and gift box screens against gift counts stored for a pupil on the test
 * backend, and the gift rules screen's gallery. The first test sets the counts on the stored user,
 * logs in, signs in for the day and opens both screens, expecting milk one higher than stored. The
 * second test selects a gallery item and compares the labels with the gift name and method arrays
 * at the same index.
 */
package com.pridevio.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.GiftAndWishRuleActivity;
import com.pridevio.activity.GiftBoxActivity;
import com.pridevio.activity.GiftRoomActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.request.LoginTask;
import com.pridevio.request.SignRequest;
import com.pridevio.view.ThemeGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class GiftScreensTest {

	@Before
	public void setUp() {
		// The pupil, login and sign-in below all need the backend to be running.
		TestSupport.startBackend();
	}

	/**
	 * Reads the visible text of a TextView on the activity by id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void giftRoomAndGiftBoxShowTheCountsAfterTheDaysSignIn() {
		// The pupil is added straight to the backend's store, so its gift counts can be set before
		// the app reads them.
		User pupil = Backend.get().store().addPupil("xiaoli", TestSupport.PASSWORD, "", "三年级");
		pupil.milk = 3;
		pupil.juice = 5;
		pupil.biscuit = 2;
		pupil.chocolate = 1;
		pupil.mysticalBox = 4;
		// Login must come before the sign-in, which is made for the stored pupil's id.
		TestSupport.run(new LoginTask(ClientApplication.getInstance(), "xiaoli", TestSupport.PASSWORD));
		// The day's sign-in raises milk from 3 to 4, as asserted below; the other counts stay as
		// stored.
		TestSupport.run(new SignRequest(pupil.id));

		Activity room = Robolectric.buildActivity(GiftRoomActivity.class).setup().get();
		assertEquals("奖品间", text(room, R.id.txt_title));
		// The room loads its counts later, so the test waits until milk reads 4 before checking
		// the rest.
		assertTrue(TestSupport.idleUntil(() -> "4".equals(text(room, R.id.milk_count))));
		assertEquals("5", text(room, R.id.juice_count));
		assertEquals("2", text(room, R.id.biscuit_gift_count));
		assertEquals("1", text(room, R.id.chocolate_count));
		assertEquals("4", text(room, R.id.mystical_gift_count));

		Activity box = Robolectric.buildActivity(GiftBoxActivity.class).setup().get();
		assertEquals("4", text(box, R.id.milk_count));
		assertEquals("2", text(box, R.id.biscuit_count));
		assertEquals("1", text(box, R.id.chocolate_count));
		// The box row shows the mystical boxes.
		assertEquals("4", text(box, R.id.candy_box_count));
		// The label for the mystical boxes is the first child of the count's parent row.
		assertEquals("神秘宝箱", ((TextView) ((ViewGroup) box.findViewById(R.id.candy_box_count).getParent()).getChildAt(0)).getText().toString());
		// The back button finishes the box screen.
		box.findViewById(R.id.btn_back).performClick();
		assertTrue(box.isFinishing());
	}

	@Test
	public void rulesFollowTheSelectedGift() {
		Activity rules = Robolectric.buildActivity(GiftAndWishRuleActivity.class).setup().get();
		// The two arrays run in parallel: the method at index i belongs to the gift named at index
		// i.
		String[] names = rules.getResources().getStringArray(R.array.gift_name);
		String[] methods = rules.getResources().getStringArray(R.array.get_gift_method);
		ThemeGallery gallery = (ThemeGallery) rules.findViewById(R.id.theme_gallery);
		// The gallery has one item for each gift name.
		assertEquals(names.length, gallery.getAdapter().getCount());
		assertEquals(names[0], text(rules, R.id.gift_name));

		gallery.setSelection(4);
		// The labels change only after the selection has gone through the looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(names[4], text(rules, R.id.gift_name));
		assertEquals(methods[4], text(rules, R.id.gift_rule));
	}
}
