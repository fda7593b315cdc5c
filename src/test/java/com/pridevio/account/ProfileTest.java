/*
 * Tests the screens that change a logged-in user's profile: the grade ruler, the nickname editor,
 * the password screen and the personal page. Most tests log a pupil in through
 * AccountScreens.pupil and build the screen with the intent extras it reads. After acting on the
 * screen, they check both the result the screen returns and the backend's User object, which the
 * app's requests update. pickOnRuler and submitPasswordThenGrade are shared steps; the second
 * chains PasswordActivity to SelectGradeActivity and then to the main screen.
 */
package com.pridevio.account;

import static com.pridevio.account.AccountScreens.advance;
import static com.pridevio.account.AccountScreens.click;
import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.TestSupport.nextStarted;
import static com.pridevio.TestSupport.target;
import static com.pridevio.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.ContentEditActivity;
import com.pridevio.activity.PasswordActivity;
import com.pridevio.activity.PersonalPageActivity;
import com.pridevio.activity.QRCodeActivity;
import com.pridevio.activity.RegionEditActivity;
import com.pridevio.activity.SelectGradeActivity;
import com.pridevio.api.request.LoginRequest;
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

/** Grade, nickname, password and the profile page of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	/** Scrolls the grade ruler to the grade in place {@code index}; returns that grade. */
	private static String pickOnRuler(Activity screen, int index) {
		// Delayed posts run first so the ruler has filled its children before one is read.
		advance(500);
		LinearLayout ruler = (LinearLayout) screen.findViewById(R.id.vruler_layout);
		// The grade at index is read from child index + 1; the layout's first child is skipped,
		// while the scroll below uses index alone.
		String grade = ((TextView) ruler.getChildAt(index + 1)).getText().toString();
		float density = screen.getResources().getDisplayMetrics().density;
		// Each step on the ruler is 80 dp, so the offset is index * 80 * density. With density 1.0
		// and index 2, it scrolls to 160 px. The assert then checks that the selected label
		// follows the scroll.
		screen.findViewById(R.id.sv_ruler).scrollTo(0, (int) (index * 80 * density));
		assertEquals(grade, ((TextView) screen.findViewById(R.id.tv_selected_grade)).getText().toString());
		return grade;
	}

	@Test
	public void changeGradeOnTheRuler() {
		User pupil = AccountScreens.pupil("xiaohua", "", true);
		Intent intent = new Intent().putExtra(SelectGradeActivity.EXTRA_UPDATE_TYPE, SelectGradeActivity.UPDATE_TYPE_GRADE);
		final SelectGradeActivity screen = Robolectric.buildActivity(SelectGradeActivity.class, intent).setup().get();
		String grade = pickOnRuler(screen, 2);
		click(screen, R.id.btn_submit_subject);
		// The screen finishes only after the backend answered, so the test waits for it. The
		// backend pupil's grade must then equal the picked one.
		assertTrue(idleUntil(() -> screen.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(grade, shadowOf(screen).getResultIntent().getStringExtra("grade"));
		assertEquals(grade, pupil.grade);
	}

	@Test
	public void changeNickname() {
		User pupil = AccountScreens.pupil("xiaohua", "", true);
		// editContent carries the current nickname into the editor; the result intent must carry
		// the new one back out.
		Intent intent = new Intent().putExtra(ContentEditActivity.UPDATE_USER_INFO_EXTRA, ContentEditActivity.MODE_UPDATE_NICKNAME)
				.putExtra("editContent", "xiaohua");
		final ContentEditActivity screen = Robolectric.buildActivity(ContentEditActivity.class, intent).setup().get();
		type(screen, R.id.user_nickname, "huahua");
		click(screen, R.id.btn_common);
		assertTrue(idleUntil(() -> screen.isFinishing()));
		assertEquals("huahua", shadowOf(screen).getResultIntent().getStringExtra("editContent"));
		assertEquals("huahua", pupil.username);
		assertEquals("huahua", AccountScreens.storedUser().pupilUsername);
	}

	@Test
	public void setPasswordThenGradeThenMainScreen() {
		// issueCode stores a code for the phone directly in the backend, skipping the screen.
		// After logging in with it, the test reads the pupil back by phone.
		String code = Backend.get().store().issueCode("13200000001");
		TestSupport.run(new LoginRequest(ClientApplication.getInstance(), "13200000001", code));
		User pupil = Backend.get().store().byPhone("13200000001");

		Intent intent = new Intent().putExtra("notifyType", 1);
		PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
		// With a code login in place, the screen shows the not-set tip. Without any login, the
		// same screen shows a different tip, as the last test checks.
		assertEquals(screen.getString(R.string.password_not_set_tips),
				((TextView) screen.findViewById(R.id.password_tips)).getText().toString());
		type(screen, R.id.new_password, "abc12345");
		type(screen, R.id.confirm_password, "abc12346");
		click(screen, R.id.btn_submit_password);
		// A mismatched confirmation is refused at once, with no idling, so the check happens on
		// the screen before any request.
		assertEquals(screen.getString(R.string.password_not_same_toast), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.confirm_password, "abc12345");
		String picked = submitPasswordThenGrade(screen);
		assertEquals("abc12345", pupil.password);
		assertEquals(picked, pupil.grade);
	}

	@Test
	public void refusedImLoginAfterTheGradeStillOpensTheMainScreen() {
		String code = Backend.get().store().issueCode("13200000002");
		TestSupport.run(new LoginRequest(ClientApplication.getInstance(), "13200000002", code));
		User pupil = Backend.get().store().byPhone("13200000002");
		// Emptying the pupil's IM token in the backend makes the later IM login fail. The flow
		// must still reach the main screen and save the grade.
		pupil.imToken = "";

		Intent intent = new Intent().putExtra("notifyType", 1);
		PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
		type(screen, R.id.new_password, "abc12345");
		type(screen, R.id.confirm_password, "abc12345");
		assertEquals(submitPasswordThenGrade(screen), pupil.grade);
	}

	/** Submits the typed password, picks the second grade and checks that main opens; the grade picked. */
	private static String submitPasswordThenGrade(PasswordActivity screen) {
		click(screen, R.id.btn_submit_password);
		// This is read straight after the click with no idling, so the grade screen must be
		// started within the click itself.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SelectGradeActivity.class.getName(), target(next));

		// The started intent is passed on, so the grade screen sees the extras the password screen
		// put on it.
		SelectGradeActivity grade = Robolectric.buildActivity(SelectGradeActivity.class, next).setup().get();
		String picked = pickOnRuler(grade, 1);
		click(grade, R.id.btn_submit_subject);
		assertEquals(MainActivity.class.getName(), target(nextStarted(grade)));
		// nextStarted has already pumped the looper, so the grade screen's finish can be checked
		// without waiting.
		assertTrue(grade.isFinishing());
		return picked;
	}

	@Test
	public void passwordScreenWithoutLoginAsksForACodeLoginFirst() {
		Intent intent = new Intent().putExtra("notifyType", 1);
		PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
		assertEquals(screen.getString(R.string.password_login_by_code_first),
				((TextView) screen.findViewById(R.id.password_tips)).getText().toString());
		// Without a login, submit only closes the screen and starts nothing, as the two asserts
		// below check.
		click(screen, R.id.btn_submit_password);
		assertTrue(screen.isFinishing());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void profilePageOpensTheEditorsAndReturnsTheUpdate() {
		final User pupil = AccountScreens.pupil("xiaohua", "", true);
		PersonalPageActivity page = Robolectric.buildActivity(PersonalPageActivity.class).setup().get();
		assertEquals("xiaohua", ((TextView) page.findViewById(R.id.personal_nickname)).getText().toString());
		assertEquals("五年级", ((TextView) page.findViewById(R.id.personal_grade)).getText().toString());

		click(page, R.id.nickname_container);
		Intent nickname = shadowOf(page).getNextStartedActivity();
		assertEquals(ContentEditActivity.class.getName(), target(nickname));
		assertEquals(ContentEditActivity.MODE_UPDATE_NICKNAME, nickname.getIntExtra(ContentEditActivity.UPDATE_USER_INFO_EXTRA, 0));
		click(page, R.id.qrcode_container);
		assertEquals(QRCodeActivity.class.getName(), target(shadowOf(page).getNextStartedActivity()));
		click(page, R.id.grade_container);
		Intent grade = shadowOf(page).getNextStartedActivity();
		assertEquals(SelectGradeActivity.UPDATE_TYPE_GRADE, grade.getIntExtra(SelectGradeActivity.EXTRA_UPDATE_TYPE, 0));

		click(page, R.id.region_container);
		Intent region = shadowOf(page).getNextStartedActivity();
		assertEquals(RegionEditActivity.class.getName(), target(region));
		// receiveResult hands the region editor's reply back to the page as if that screen had
		// finished. The page must show the region at once; the backend update follows, and
		// idleUntil waits for it.
		shadowOf(page).receiveResult(region, Activity.RESULT_OK, new Intent().putExtra("user_region", "北京 海淀区"));
		assertEquals("北京 海淀区", ((TextView) page.findViewById(R.id.personal_region)).getText().toString());
		assertTrue(idleUntil(() -> "北京 海淀区".equals(pupil.region)));

		// Back must return RESULT_OK with isUserInfoUpdate set, since the region changed during
		// this visit.
		click(page, R.id.btn_back);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("isUserInfoUpdate", false));
	}
}
