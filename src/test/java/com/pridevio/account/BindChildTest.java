/*
 * Tests that a logged-in parent binds a child on the bind screen, either by an existing pupil's
 * name and password or by creating a new pupil. setUp resets the backend replacement, seeds a
 * parent, logs it in and only then builds the screen, so the screen starts with the parent's
 * session in place. The bind helper picks the option, fills both fields and confirms. Each test
 * then pumps the main looper until a toast or a started screen appears, and checks the backend's
 * user records and the app's stored user.
 */
package com.pridevio.account;

import static com.pridevio.account.AccountScreens.click;
import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.TestSupport.nextStarted;
import static com.pridevio.TestSupport.target;
import static com.pridevio.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridevio.TestSupport;
import com.pridevio.activity.BindChildActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;
import com.pridevio.request.LoginTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.User;

/** A logged-in parent binds an existing or a new child account. */
@RunWith(RobolectricTestRunner.class)
public class BindChildTest {

	/**
	 * The parent seeded in setUp; the tests compare each child's linkedId with its id to prove the
	 * bind reached the backend.
	 */
	private User parent;
	private BindChildActivity screen;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		parent = Backend.get().store().addParent("baba_wang", TestSupport.PASSWORD, "13300000001");
		// run pumps the main looper until the login result arrives or 10 s pass, so the session
		// exists before the activity is built.
		TestSupport.run(new LoginTask(ClientApplication.getInstance(), "baba_wang", TestSupport.PASSWORD));
		screen = Robolectric.buildActivity(BindChildActivity.class).setup().get();
	}

	/**
	 * option is the id of the choice clicked before the form is filled: R.id.exist or
	 * R.id.not_exist.
	 */
	private void bind(int option, String name, String password) {
		click(screen, option);
		type(screen, R.id.pupil_username, name);
		type(screen, R.id.pupil_password, password);
		click(screen, R.id.confirm_bind);
	}

	@Test
	public void bindsAnExistingChild() {
		User child = AccountScreens.pupil("wang_xiao", "", false);
		// A wrong password comes first and must be refused with a toast; the same screen is then
		// reused with only the password retyped.
		bind(R.id.exist, "wang_xiao", "wrong99");
		// The reply arrives from the pool thread, so the main looper must run before the toast can
		// be read; without it the toast would still be null.
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("用户名或密码错误，请重新输入!", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.pupil_password, TestSupport.PASSWORD);
		click(screen, R.id.confirm_bind);
		assertEquals(MainActivity.class.getName(), target(nextStarted(screen)));
		// The backend's own User object is read, so linkedId shows the bind was stored on the
		// backend side.
		assertEquals(parent.id, child.linkedId);
		assertEquals("wang_xiao", AccountScreens.storedUser().pupilUsername);
	}

	@Test
	public void bindsANewChild() {
		// The grade is set in the session store before binding; the new child's grade in the
		// backend must then equal it.
		SubjectManager.getInstance().setGrade("五年级");
		bind(R.id.not_exist, "wang_xin", TestSupport.PASSWORD);
		assertEquals(MainActivity.class.getName(), target(nextStarted(screen)));
		User child = Backend.get().store().byName("wang_xin");
		assertEquals(parent.id, child.linkedId);
		assertEquals("五年级", child.grade);
		assertEquals(child.id, AccountScreens.storedUser().pupilId);
	}
}
