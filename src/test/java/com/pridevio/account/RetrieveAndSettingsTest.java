/*
 * Tests password recovery reached from the login screen, the terms screen, and two settings
 * actions: the version check and logging out. Recovery is a three-step form on one
 * RetrievePasswordActivity, and each step shows its container only after the backend answers. Each
 * step therefore waits for the next container to become visible. The login screen's reaction to a
 * finished recovery is checked by feeding the result back with receiveResult.
 */
package com.pridevio.account;

import static com.pridevio.account.AccountScreens.click;
import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.account.AccountScreens.smsCode;
import static com.pridevio.TestSupport.target;
import static com.pridevio.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.LoginActivity;
import com.pridevio.activity.RegisterLawEventActivity;
import com.pridevio.activity.RetrievePasswordActivity;
import com.pridevio.activity.SettingsActivity;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.User;

/** Retrieving a password and the terms from the login screen; the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RetrieveAndSettingsTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	@Test
	public void retrievePasswordInThreeSteps() {
		User pupil = AccountScreens.pupil("xiaoyu", "13100000001", false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_use_password_login);
		// A password is typed before recovery; once the result comes back, this field must be
		// empty.
		type(login, R.id.et_password, "forgotten");
		click(login, R.id.btn_retrieve_password);
		// The recovery screen is started for a result, so login later receives the outcome through
		// receiveResult on this same intent.
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(RetrievePasswordActivity.class.getName(), target(intent));

		final RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class, intent).setup().get();
		type(retrieve, R.id.user_name, "xiaoyu");
		click(retrieve, R.id.retrieve_next);
		final View step2 = retrieve.findViewById(R.id.retrieve_next_container);
		// Step 2 becomes visible only after the backend has answered the name lookup.
		assertTrue(idleUntil(() -> step2.getVisibility() == View.VISIBLE));
		type(retrieve, R.id.phone_number, "13100000001");
		click(retrieve, R.id.get_verification_code);
		// The code typed is the one the backend stored for this phone.
		type(retrieve, R.id.verification_code, smsCode("13100000001"));
		click(retrieve, R.id.retrieve_next);
		final View step3 = retrieve.findViewById(R.id.retrieve_complete_container);
		assertTrue(idleUntil(() -> step3.getVisibility() == View.VISIBLE));
		type(retrieve, R.id.new_password, "newpass8");
		type(retrieve, R.id.confirm_password, "newpass8");
		click(retrieve, R.id.retrieve_next);
		assertTrue(idleUntil(() -> retrieve.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(retrieve).getResultCode());
		// The backend user's password must hold the new one once the screen has finished with
		// RESULT_OK.
		assertEquals("newpass8", pupil.password);

		// The data intent is null; login must still clear the password field on RESULT_OK.
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void termsOpenFromTheLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.ll_service_container);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterLawEventActivity.class.getName(), target(intent));
		RegisterLawEventActivity terms = Robolectric.buildActivity(RegisterLawEventActivity.class, intent).setup().get();
		assertEquals(terms.getString(R.string.law_event_title), ((TextView) terms.findViewById(R.id.txt_title)).getText().toString());
		// Only a non-empty body is required; the text itself is not checked.
		assertTrue(((TextView) terms.findViewById(R.id.law_event_content)).getText().length() > 0);
	}

	@Test
	public void versionCheckOffersANewerVersionOrSaysUpToDate() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(settings, R.id.update_version_container);
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// With the app's default version code, the check must show a dialog whose title names a
		// newer version.
		assertEquals("发现新版本 1.1.0", shadowOf(dialog).getTitle().toString());

		ClientApplication app = ClientApplication.getInstance();
		// Raising the installed versionCode to 2 makes the same check answer with a toast instead
		// of a dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		click(settings, R.id.update_version_container);
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutClearsTheSessionAndOpensLogin() {
		AccountScreens.pupil("xiaoyu", "", true);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(settings, R.id.exit_login);
		// The first click only shows the confirm panel; the second click logs out.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.exit_login_selector).getVisibility());
		click(settings, R.id.btn_exit_login);
		assertEquals(LoginActivity.class.getName(), target(shadowOf(settings).getNextStartedActivity()));
		assertTrue(settings.isFinishing());
		// Logging out must empty the auth in the session store and remove the stored user, as well
		// as open login.
		assertEquals("", SubjectManager.getInstance().getAuth());
		assertEquals(null, AccountScreens.storedUser());
	}
}
