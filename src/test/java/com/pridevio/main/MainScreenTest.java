/*
 * Tests MainActivity's tab host. Pages are support fragments found by tag: "hall", "news", "tools"
 * and "mylottery" for tabs 0 to 3. tapTab clicks a tab's view and idles, and back sends a full key
 * press. The last test builds the activity with the EXIT action instead of a plain intent.
 */
package com.pridevio.main;

import static com.pridevio.main.MainTestSupport.startMain;
import static com.pridevio.main.MainTestSupport.tab;
import static com.pridevio.main.MainTestSupport.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.pridevio.TestSupport;
import com.pridevio.fragment.HallFragment;
import com.pridevio.fragment.MainActivity;
import com.pridevio.fragment.MyLotteryFragment;
import com.pridevio.fragment.NewsFragment;
import com.pridevio.fragment.ToolsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's four tabs keep their pages while switching; back goes to the first tab, then
 * asks before leaving; the logoff broadcast and the EXIT action.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		TestSupport.loginPupil("xiaoming");
	}

	@Test
	public void tabsSwitchAndKeepTheirPages() {
		MainActivity main = startMain();
		assertTrue(tab(main, "hall") instanceof HallFragment);

		tapTab(main, 1);
		assertTrue(tab(main, "news") instanceof NewsFragment);
		// Switching tabs hides the previous fragment rather than removing it, so it is still found
		// by its tag.
		assertTrue(tab(main, "hall").isHidden());
		tapTab(main, 2);
		assertTrue(tab(main, "tools") instanceof ToolsFragment);
		tapTab(main, 3);
		MyLotteryFragment me = (MyLotteryFragment) tab(main, "mylottery");
		assertTrue(me.isVisible());
		assertEquals("xiaoming", ((android.widget.TextView) main.findViewById(com.pridevio.cuotiben.R.id.username_text)).getText().toString());

		HallFragment hall = (HallFragment) tab(main, "hall");
		tapTab(main, 0);
		// The same instance comes back when tab 0 is tapped again, which shows the page was kept
		// rather than rebuilt.
		assertSame(hall, tab(main, "hall"));
		assertFalse(hall.isHidden());
		assertTrue(me.isHidden());
	}

	@Test
	public void backGoesToTheFirstTabThenLeavesOnTheSecondPress() {
		MainActivity main = startMain();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		tapTab(main, 2);

		back(main);
		assertEquals(0, tabHost.getCurrentTab());
		assertFalse(main.isFinishing());

		back(main);
		// On the first tab, one back press only shows this toast. The next press finishes the
		// activity.
		assertEquals("再按一次退出错题会", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoffBroadcastReturnsFromTheMePageToTheFirstTab() {
		MainActivity main = startMain();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		tapTab(main, 3);

		// The test sends the app's broadcast with type "logoff" while the me tab is open. Idling
		// delivers it, and the tab host should be back on tab 0.
		main.sendBroadcast(new Intent("cuotiben.broadcast").putExtra("type", "logoff"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, tabHost.getCurrentTab());
	}

	@Test
	public void exitActionClosesTheApp() {
		// With the EXIT action the activity finishes during setup. assertNotNull shows that
		// creation still completed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("cuotiben.action.EXIT")).setup().get();
		assertNotNull(main);
		assertTrue(main.isFinishing());
	}

	private static void back(MainActivity main) {
		// Sends a whole press, down then up, and then idles so tab switches and toasts posted by
		// the press happen before the asserts.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
