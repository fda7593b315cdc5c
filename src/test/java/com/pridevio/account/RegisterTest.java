/*
 * Tests registration: choosing an identity and a grade on IdentityPickActivity, then registering
 * on the pupil or parent form with an SMS code from the backend. pickIdentityAndGrade returns the
 * intent the pick screen starts, and the tests build the next screen from it so its extras reach
 * that screen. register fills the form, waits for the backend's code through smsCode, types it and
 * submits. The checks cover which screen opens next, the user type stored in the app and the
 * backend's record.
 */
package com.pridevio.account;

import static com.pridevio.account.AccountScreens.click;
import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.TestSupport.nextStarted;
import static com.pridevio.account.AccountScreens.smsCode;
import static com.pridevio.TestSupport.target;
import static com.pridevio.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.BindChildActivity;
import com.pridevio.activity.IdentityPickActivity;
import com.pridevio.activity.PupilRegisterActivity;
import com.pridevio.activity.RegisterActivity;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.User;

/** Picking identity and grade, then registering a pupil or a parent with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	/** Picks the identity and the grade in row {@code row}; returns the screen it opens. */
	private static Intent pickIdentityAndGrade(int identityId, int row) {
		// With next_action goto_register, the tests expect the pick screen to continue to a
		// register screen.
		Intent intent = new Intent().putExtra("next_action", "goto_register");
		final IdentityPickActivity pick = Robolectric.buildActivity(IdentityPickActivity.class, intent).setup().get();
		final ListView grades = (ListView) pick.findViewById(R.id.grade_items);
		click(pick, identityId);
		assertEquals(View.VISIBLE, pick.findViewById(R.id.pick_grade).getVisibility());
		// The grade list fills after layout, so the test waits until the row to click exists.
		assertTrue(idleUntil(() -> grades.getChildCount() > row));
		// Position and id are both row. The grade name is read from the same child so the test
		// knows which grade was ticked.
		grades.performItemClick(grades.getChildAt(row), row, row);
		String grade = ((TextView) grades.getChildAt(row).findViewById(R.id.item_name)).getText().toString();
		click(pick, R.id.btn_common);
		// Confirming must store the ticked grade in the session store and finish the pick screen;
		// only then is the next start taken.
		assertEquals(grade, SubjectManager.getInstance().getGrade());
		assertTrue(pick.isFinishing());
		return nextStarted(pick);
	}

	/** Fills the registration form, asks for a code, types it and registers. */
	private static void register(Activity screen, String name, String phone) {
		type(screen, R.id.user_name, name);
		type(screen, R.id.phone_number, phone);
		click(screen, R.id.get_verification_code);
		// smsCode returns only once the code request has reached the backend, and it gives the
		// code stored for this phone.
		type(screen, R.id.verification_code, smsCode(phone));
		type(screen, R.id.password, TestSupport.PASSWORD);
		click(screen, R.id.register);
	}

	@Test
	public void pupilRegistersAndOpensTheMainScreen() {
		Intent next = pickIdentityAndGrade(R.id.child, 1);
		assertEquals(PupilRegisterActivity.class.getName(), target(next));
		PupilRegisterActivity screen = Robolectric.buildActivity(PupilRegisterActivity.class, next).setup().get();
		register(screen, "xiaoxue", "13400000001");

		assertEquals(MainActivity.class.getName(), target(nextStarted(screen)));
		UserInfo user = AccountScreens.storedUser();
		// userType is 1 for this pupil; the parent test expects 2.
		assertEquals(1, user.userType);
		User registered = Backend.get().store().byName("xiaoxue");
		assertEquals(user.pupilId, registered.id);
		assertEquals(SubjectManager.getInstance().getGrade(), registered.grade);
	}

	@Test
	public void parentRegistersLogsInAndBindsAChildNext() {
		Intent next = pickIdentityAndGrade(R.id.mother, 0);
		assertEquals(RegisterActivity.class.getName(), target(next));
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		register(screen, "mama_li", "13400000002");

		// A parent is logged in straight after registering and is sent to bind a child rather than
		// to the main screen.
		assertEquals(BindChildActivity.class.getName(), target(nextStarted(screen)));
		assertEquals(2, AccountScreens.storedUser().userType);
		assertEquals("mama_li", SubjectManager.getInstance().getUsername());
	}

	@Test
	public void gradeTickedBeforeScrollingBackUpIsTheOneSaved() {
		Intent intent = new Intent().putExtra("next_action", "goto_register");
		final IdentityPickActivity pick = Robolectric.buildActivity(IdentityPickActivity.class, intent).setup().get();
		final ListView grades = (ListView) pick.findViewById(R.id.grade_items);
		click(pick, R.id.child);
		// The adapter holds 15 grades but only some rows have views, so list positions and child
		// indexes differ.
		assertTrue(idleUntil(() -> grades.getCount() == 15 && grades.getChildCount() > 0));
		grades.setSelection(14);
		assertTrue(idleUntil(() -> grades.getLastVisiblePosition() == 14));
		// The child index is position minus the first visible position. For example, with first
		// visible 9, position 14 is child 5.
		View last = grades.getChildAt(14 - grades.getFirstVisiblePosition());
		String grade = ((TextView) last.findViewById(R.id.item_name)).getText().toString();
		grades.performItemClick(last, 14, 14);
		// Scrolling back to the top drops the ticked row from view. The saved grade must still be
		// the one ticked at position 14, and no toast may appear.
		grades.setSelection(0);
		assertTrue(idleUntil(() -> grades.getFirstVisiblePosition() == 0 && grades.getLastVisiblePosition() < 14));
		click(pick, R.id.btn_common);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(grade, SubjectManager.getInstance().getGrade());
		assertEquals(PupilRegisterActivity.class.getName(), target(nextStarted(pick)));
	}

	@Test
	public void takenNameIsRefused() {
		AccountScreens.pupil("xiaoxue", "13400000003", false);
		SubjectManager.getInstance().setIdentity("child");
		// The identity is set directly to child, skipping the pick screen. The name is already
		// taken, so registration must be refused and nothing stored.
		final PupilRegisterActivity screen = Robolectric.buildActivity(PupilRegisterActivity.class).setup().get();
		register(screen, "xiaoxue", "13400000004");
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("用户已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(null, AccountScreens.storedUser());
	}
}
