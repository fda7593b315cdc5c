/*
 * Tests the launch routing under Robolectric: where SplashActivity sends the user after its delay,
 * how the guide's four pages lead to MainActivity, and StartUpActivity's own timed jump to
 * MainActivity. The splash route depends on the first-launch flag and on the stored user. Each
 * test starts the backend first and moves the clock with AccountScreens.advance. splashRoute
 * builds a fresh SplashActivity on every call, so one test can watch the route change as the guide
 * is finished or another user logs in.
 */
package com.pridevio.account;

import static com.pridevio.account.AccountScreens.advance;
import static com.pridevio.TestSupport.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.pridevio.TestSupport;
import com.pridevio.activity.BindChildActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.GuideActivity;
import com.pridevio.activity.PasswordActivity;
import com.pridevio.activity.SplashActivity;
import com.pridevio.activity.StartUpActivity;
import com.pridevio.api.request.LoginRequest;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;
import com.pridevio.request.LoginTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The launcher's routing, the guide and the start-up screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	/** The intent SplashActivity starts 1.5 s after it opens. */
	private static Intent splashRoute() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The test first checks that nothing has started at 1400 ms, then that a route has started
		// by 1500 ms. A route started earlier would fail the first check, and one started later
		// would fail the second.
		advance(1400);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		advance(100);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsTheGuideUntilTheAppIsEntered() {
		assertEquals(GuideActivity.class.getName(), target(splashRoute()));
		// A second splash still routes to the guide, so opening the splash alone leaves the
		// first-launch flag set. Only finishing the guide clears it, as the checks after the loop
		// show.
		assertEquals(GuideActivity.class.getName(), target(splashRoute()));

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.whatsnew_viewpager);
		for (int page = 0; page < 4; page++) {
			// Idling the main looper lets the pager settle before its page is read. The button
			// tags start at 1, so page 0 holds tag 1, and the fourth click, on tag 4, leaves the
			// guide for MainActivity.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pager.getCurrentItem());
			pager.findViewWithTag(page + 1).performClick();
		}
		assertEquals(MainActivity.class.getName(), target(shadowOf(guide).getNextStartedActivity()));
		assertTrue(guide.isFinishing());
		assertFalse(SubjectManager.getInstance().isFirstLaunch());
		assertEquals(MainActivity.class.getName(), target(splashRoute()));
	}

	@Test
	public void laterLaunchesRouteByTheStoredUser() {
		// Clearing the flag takes the guide out of the route, so the splash decides only by the
		// logged-in user.
		SubjectManager.getInstance().clearFirstLaunch();
		ClientApplication app = ClientApplication.getInstance();
		Backend.get().store().addParent("papa", TestSupport.PASSWORD, "13600000001");
		assertEquals(162, TestSupport.run(new LoginTask(app, "papa", TestSupport.PASSWORD)));
		assertEquals(BindChildActivity.class.getName(), target(splashRoute()));

		// A phone without an account logs in with a code: a new pupil without a password.
		String code = Backend.get().store().issueCode("13600000002");
		assertEquals(101, TestSupport.run(new LoginRequest(app, "13600000002", code)));
		Intent route = splashRoute();
		assertEquals(PasswordActivity.class.getName(), target(route));
		// getIntExtra falls back to 0 here, so a route without the notifyType extra fails this
		// check.
		assertEquals(1, route.getIntExtra("notifyType", 0));

		AccountScreens.pupil("xiaoming", "13600000003", true);
		assertEquals(MainActivity.class.getName(), target(splashRoute()));
	}

	@Test
	public void startUpScreenOpensTheMainScreen() {
		final StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		advance(3900);
		assertEquals(null, shadowOf(start).getNextStartedActivity());
		// StartUpActivity is bracketed the same way, at 3900 ms and 4000 ms, and it must also
		// finish itself.
		advance(100);
		assertEquals(MainActivity.class.getName(), target(shadowOf(start).getNextStartedActivity()));
		assertTrue(start.isFinishing());
	}
}
