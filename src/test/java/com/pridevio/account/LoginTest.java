/*
 * Drives the login screen against the backend replacement: password login, SMS code login, refused
 * attempts and an account with no password. setUp resets the backend and builds a fresh
 * LoginActivity for each test. The tests act on the screen through the click and type helpers,
 * then pump the main looper until a screen starts or a toast appears. Only after that do they
 * check the backend, the session store and the stored user.
 */
package com.pridevio.account;

import static com.pridevio.account.AccountScreens.advance;
import static com.pridevio.account.AccountScreens.click;
import static com.pridevio.TestSupport.nextStarted;
import static com.pridevio.account.AccountScreens.smsCode;
import static com.pridevio.TestSupport.target;
import static com.pridevio.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.LoginActivity;
import com.pridevio.activity.PasswordActivity;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;
import com.uikit.core.ImAccountCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;
import backend.User;

/** The login screen: account and password, phone and SMS code, and the refused logins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private LoginActivity login;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * The mode button is clicked first, then account, password and login. The second half of the
	 * refusal test retypes the fields and presses login without this click, relying on the screen
	 * still being in password mode.
	 */
	private void passwordLogin(String account, String password) {
		click(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, account);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
	}

	@Test
	public void passwordLoginSyncsThenOpensTheMainScreen() throws Exception {
		User pupil = AccountScreens.pupil("xiaohong", "13500000001", false);
		// One topic owned by the pupil is seeded in the backend, so the sync after login can be
		// checked at the end through findTopicByUrlKey.
		State.of(Backend.get().store()).topics.add(new JSONObject().put("id", 7).put("userid", pupil.id)
				.put("topicurl", "topic_a.jpg").put("subjecttype", "math").put("createTime", System.currentTimeMillis()));

		passwordLogin("xiaohong", TestSupport.PASSWORD);
		// This is checked right after the click, before any idling, so the loading view must be
		// shown within the click itself.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_loading).getVisibility());
		assertEquals(MainActivity.class.getName(), target(nextStarted(login)));

		ClientApplication app = ClientApplication.getInstance();
		assertEquals(pupil.id, AccountScreens.storedUser().pupilId);
		assertEquals(pupil.imToken, SubjectManager.getInstance().getImToken());
		assertEquals(pupil.imAccid, ImAccountCache.getAccount());
		assertNotNull(app.getDataManager().findTopicByUrlKey(app, "topic_a.jpg"));
		// The screen is expected to finish only after 500 ms of main looper clock, so its finish
		// is a delayed post.
		advance(500);
		assertTrue(login.isFinishing());
	}

	@Test
	public void codeLoginAfterRequestingACode() {
		User pupil = AccountScreens.pupil("xiaogang", "13500000002", false);
		type(login, R.id.et_phone_number, "13500000002");
		click(login, R.id.btn_get_code);
		// smsCode waits until the backend holds a code for this phone. By then the button shows
		// its countdown text.
		String code = smsCode("13500000002");
		assertEquals("60秒后重新获取", ((Button) login.findViewById(R.id.btn_get_code)).getText().toString());

		type(login, R.id.et_input_code, code);
		click(login, R.id.btn_login);
		assertEquals(MainActivity.class.getName(), target(nextStarted(login)));
		assertEquals(pupil.id, AccountScreens.storedUser().pupilId);
	}

	@Test
	public void wrongPasswordAndSharedPhoneAreRefused() {
		AccountScreens.pupil("xiaoli", "13500000003", false);
		// After the refused password, the password field must be emptied and the loading view
		// hidden.
		passwordLogin("xiaoli", "wrong99");
		assertTrue(TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.login_loading).getVisibility());

		// A second pupil on the same phone makes that phone match two accounts. Logging in by
		// phone must then be refused, and no user may be stored.
		Backend.get().store().addPupil("xiaoli2", TestSupport.PASSWORD, "13500000003", "五年级");
		type(login, R.id.et_phone_number, "13500000003");
		type(login, R.id.et_password, TestSupport.PASSWORD);
		click(login, R.id.btn_login);
		// The wait is for this exact text rather than for any toast, because the earlier refusal
		// toast is still the latest one.
		assertTrue(TestSupport.idleUntil(() -> login.getString(R.string.tip_phone_number_contains_more_account)
				.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(login.getString(R.string.tip_phone_number_contains_more_account), ShadowToast.getTextOfLatestToast());
		assertEquals(null, AccountScreens.storedUser());
	}

	@Test
	public void accountWithoutPasswordIsSentToSetOne() {
		// The account's password in the backend is empty. Whatever is typed, login must open
		// PasswordActivity with notifyType 1 instead of the main screen.
		Backend.get().store().addPupil("nopass", "", "13500000004", "");
		passwordLogin("nopass", "anything1");
		Intent next = nextStarted(login);
		assertEquals(PasswordActivity.class.getName(), target(next));
		assertEquals(1, next.getIntExtra("notifyType", 0));
	}
}
