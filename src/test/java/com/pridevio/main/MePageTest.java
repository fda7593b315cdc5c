/*
 * Tests of the me tab and two screens it leads to. ENTRIES pairs a view id with the class name of
 * the activity its click should start. openMePage logs in a pupil, keeps them in user for backend
 * lookups, starts MainActivity and taps tab 3. The sync tests save topics one hour old on the
 * device, some as drafts, and write a JPEG under a topic's cache name. They then drive the sync
 * through dialogs found by their text. Backend state is always read while holding the store's
 * lock, through backendUser, backendHasTopic, backendHasFile and the feedback check.
 */
package com.pridevio.main;

import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.TestSupport.nextStarted;
import static com.pridevio.main.MainTestSupport.startMain;
import static com.pridevio.main.MainTestSupport.tapTab;
import static com.pridevio.TestSupport.target;
import static com.pridevio.main.MainTestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.BindSchoolActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.FeedBackActivity;
import com.pridevio.activity.GiftTabActivity;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;
import com.pridevio.utils.ImageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import backend.State;
import backend.User;

/**
 * The "me" tab: profile header and QR code, every entry, the version check, the sync of the last
 * day's topics (uploaded; offline), logging out, a guest; the same entries in GiftTabActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {

	/**
	 * Rows are checked in this order. Each click must start exactly the named activity, compared
	 * by its full class name.
	 */
	private static final Object[][] ENTRIES = {
		{ R.id.user_info_container, "com.pridevio.activity.PersonalPageActivity" },
		{ R.id.gift_box, "com.pridevio.activity.GiftRoomActivity" },
		{ R.id.wish_wall, "com.pridevio.activity.ContractActivity" },
		{ R.id.secret, "com.pridevio.activity.SecretActivity" },
		{ R.id.tv_bind_school, "com.pridevio.activity.BindSchoolActivity" },
		{ R.id.printbox, "com.pridevio.printbox.PrintBoxActivity" },
		{ R.id.draftBox, "com.pridevio.activity.DraftActivity" },
		{ R.id.cth_qq, "com.pridevio.activity.CthQQActivity" },
		{ R.id.regulation, "com.pridevio.activity.GiftAndWishRuleActivity" },
		{ R.id.contact_us, "com.pridevio.activity.FeedBackActivity" },
		{ R.id.user_settings, "com.pridevio.activity.SettingsActivity" },
	};

	private ClientApplication app;
	private UserInfo user;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
	}

	/**
	 * Sets the user field before the page opens, so backendUser can later look the pupil up by
	 * pupilId.
	 */
	private MainActivity openMePage() {
		user = TestSupport.loginPupil("xiaoming");
		MainActivity main = startMain();
		tapTab(main, 3);
		return main;
	}

	@Test
	public void headerShowsTheQrCodeAndEveryEntryOpensItsScreen() {
		MainActivity main = openMePage();
		assertEquals("xiaoming", ((TextView) main.findViewById(R.id.username_text)).getText().toString());
		assertNotNull(((ImageView) main.findViewById(R.id.user_qrCode)).getDrawable());
		// The QR code must already be saved locally when the header shows it. The backend copy is
		// awaited, because it only arrives after an idle round.
		final String qrCode = app.getDataManager().getUserInfo(app).qrCode;
		assertFalse(TextUtils.isEmpty(qrCode));
		assertTrue(idleUntil(() -> qrCode.equals(backendUser().qrCode)));

		for (Object[] entry : ENTRIES) {
			main.findViewById((Integer) entry[0]).performClick();
			// nextStarted is read after each click, so each entry is matched against the intent
			// its own click started.
			assertEquals(entry[1], target(nextStarted(main)));
		}

		main.findViewById(R.id.update_version_container).performClick();
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The version check answers with a newer version, and its dialog title names it.
		assertEquals("发现新版本 1.1.0", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void syncUploadsTheLastDaysTopicsAndTheirPictures() throws Exception {
		MainActivity main = openMePage();
		// isDraft 0 marks a topic to upload and 1 marks a draft. Only top_sync should reach the
		// backend.
		saveTopic("top_sync", 0);
		saveTopic("top_draft", 1);
		// The picture is written under the cache file name of top_sync, the same name
		// backendHasFile looks up.
		writePicture("top_sync");

		main.findViewById(R.id.tv_synchro_box).performClick();
		// A confirmation about syncing over a mobile network comes first. Clicking 确定 is what
		// starts the upload.
		assertTrue(idleUntil(() -> dialogText("确定要在移动网络下同步数据？") != null));
		dialogText("确定").performClick();

		assertTrue(idleUntil(() -> backendHasTopic("top_sync") && backendHasFile("top_sync")));
		assertFalse(backendHasTopic("top_draft"));
		assertTrue(idleUntil(() -> dialogText("同步成功") != null));
	}

	@Test
	public void offlineSyncFailsWithoutLockingAndNothingToSyncIsSaid() {
		MainActivity main = openMePage();
		main.findViewById(R.id.tv_synchro_box).performClick();
		// With no topics saved yet, the sync only says there is nothing to sync.
		assertTrue(idleUntil(() -> dialogText("暂无需要同步的数据") != null));
		dialogText("确定").performClick();

		saveTopic("top_offline", 0);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the next sync report a connection error instead of
		// uploading.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.tv_synchro_box).performClick();
		assertTrue(idleUntil(() -> dialogText("网络连接异常") != null));
		dialogText("确定").performClick();
		// Confirming the error is followed by a second message asking to check the network.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(dialogText("请检查您的网络"));

		main.findViewById(R.id.tv_synchro_box).performClick();
		assertTrue(idleUntil(() -> dialogText("网络连接异常") != null));
		// A third attempt reports the network error again rather than the "already syncing" toast,
		// so the failed sync did not leave the sync marked as running.
		assertFalse("数据正在同步中".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void draftsOnlyAreNothingToSyncAndDoNotLockTheSync() {
		MainActivity main = openMePage();
		saveTopic("top_draft_only", 1);

		main.findViewById(R.id.tv_synchro_box).performClick();
		assertTrue(idleUntil(() -> dialogText("暂无需要同步的数据") != null));
		dialogText("确定").performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A second tap after a drafts-only attempt gives the same nothing-to-sync dialog, not the
		// "already syncing" toast, and the draft never reaches the backend.
		main.findViewById(R.id.tv_synchro_box).performClick();
		assertTrue(idleUntil(() -> dialogText("暂无需要同步的数据") != null));
		assertFalse("数据正在同步中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(backendHasTopic("top_draft_only"));
	}

	@Test
	public void logOutAfterConfirmingOpensTheLoginScreen() {
		MainActivity main = openMePage();
		View selector = main.findViewById(R.id.exit_login_selector);
		// exit_login only shows the selector. Cancelling hides it, and btn_exit_login logs out: it
		// clears the saved user, starts the login screen and finishes.
		main.findViewById(R.id.exit_login).performClick();
		assertTrue(selector.isShown());
		main.findViewById(R.id.btn_cancel_select).performClick();
		assertFalse(selector.isShown());

		main.findViewById(R.id.exit_login).performClick();
		main.findViewById(R.id.btn_exit_login).performClick();
		assertEquals("com.pridevio.activity.LoginActivity", target(nextStarted(main)));
		assertNull(app.getDataManager().getUserInfo(app));
		assertTrue(main.isFinishing());
	}

	@Test
	public void guestIsAskedToLogInFromTheMePage() {
		MainActivity main = startMain();
		tapTab(main, 3);
		// A guest has an empty username. Entries that need an account, such as the wish wall, send
		// the guest to the login screen.
		assertEquals("", ((TextView) main.findViewById(R.id.username_text)).getText().toString());
		main.findViewById(R.id.wish_wall).performClick();
		assertEquals("com.pridevio.activity.LoginActivity", target(nextStarted(main)));
	}

	@Test
	public void giftTabActivityOffersTheSameEntries() {
		user = TestSupport.loginPupil("xiaoming");
		GiftTabActivity gifts = Robolectric.buildActivity(GiftTabActivity.class).setup().get();
		assertEquals("xiaoming", ((TextView) gifts.findViewById(R.id.username_text)).getText().toString());
		assertNotNull(((ImageView) gifts.findViewById(R.id.user_qrCode)).getDrawable());
		// Same first four entries as ENTRIES, except that gift_box opens GiftBoxActivity here
		// instead of GiftRoomActivity.
		Object[][] entries = {
			{ R.id.user_info_container, "com.pridevio.activity.PersonalPageActivity" },
			{ R.id.gift_box, "com.pridevio.activity.GiftBoxActivity" },
			{ R.id.wish_wall, "com.pridevio.activity.ContractActivity" },
			{ R.id.secret, "com.pridevio.activity.SecretActivity" },
		};
		for (Object[] entry : entries) {
			gifts.findViewById((Integer) entry[0]).performClick();
			assertEquals(entry[1], target(nextStarted(gifts)));
		}
	}

	@Test
	public void bindASchoolOfTheProfileRegion() {
		// The new pupil's profile province is 江苏, so the school list starts from that province.
		// The picks below drill down through city, district and school.
		Backend.get().store().addPupil("xiaohua", TestSupport.PASSWORD, "", "五年级").province = "江苏";
		user = TestSupport.loginPupil("xiaohua");
		final BindSchoolActivity bind = Robolectric.buildActivity(BindSchoolActivity.class).setup().get();
		final ListView list = (ListView) bind.findViewById(R.id.bind_school_list);
		assertTrue(idleUntil(() -> list.getCount() > 0));
		pick(list, "南京市");
		pick(list, "鼓楼区");
		pick(list, "南京第十三中学");
		// Picking a school finishes the screen. The choice is stored both on the backend user and
		// in the local user info.
		assertTrue(idleUntil(() -> bind.isFinishing()));
		assertEquals("南京第十三中学", backendUser().school);
		assertEquals("南京第十三中学", app.getDataManager().getUserInfo(app).school);
	}

	@Test
	public void feedbackNeedsATypeAndTextAndIsSent() {
		user = TestSupport.loginPupil("xiaoming");
		final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((TextView) feedback.findViewById(R.id.feedback_content)).setText("希望能按知识点打印错题");
		// Text alone is rejected with a toast until a feedback type is chosen.
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());

		ListView types = (ListView) feedback.findViewById(R.id.check_select_list);
		// Laying the window out creates the type list's rows, so getChildAt(3) returns a view.
		MainTestSupport.texts(feedback.getWindow().getDecorView());
		// Position 3 is the type sent as "其他", as the check on the stored feedback below shows.
		types.performItemClick(types.getChildAt(3), 3, 3);
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertTrue(idleUntil(() -> feedback.isFinishing()));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		synchronized (Backend.get().store()) {
			org.json.JSONObject sent = State.of(Backend.get().store()).feedback.get(0);
			assertEquals("其他", sent.optString("feedbackType"));
			assertEquals("希望能按知识点打印错题", sent.optString("feedbackContent"));
		}
	}

	private static void pick(ListView list, String name) {
		// Lays the list out so its rows exist. getPositionForView then maps the row found by text
		// to its adapter position.
		MainTestSupport.texts(list);
		View row = viewWithText(list, name);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
		// Idling lets the screen load the next level of the region list before the next pick.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private User backendUser() {
		synchronized (Backend.get().store()) {
			return Backend.get().store().user(user.pupilId);
		}
	}

	private boolean backendHasTopic(String topUrlKey) {
		synchronized (Backend.get().store()) {
			for (org.json.JSONObject t : State.of(Backend.get().store()).topics) {
				// A topic matches when its JSON text contains the key anywhere, not only in one
				// field.
				if (t.toString().contains(topUrlKey)) {
					return true;
				}
			}
			return false;
		}
	}

	private boolean backendHasFile(String key) {
		synchronized (Backend.get().store()) {
			// Uploaded files are keyed by ImageCache's file name for the key, the same name
			// writePicture used on the device.
			return State.of(Backend.get().store()).files.containsKey(ImageCache.getFileName(key));
		}
	}

	/** A topic of the last hour on this device; isDraft 1 for a draft. */
	private void saveTopic(String topUrlKey, int isDraft) {
		CreateTopicInfo topic = new CreateTopicInfo();
		topic.mSubjectType = "math";
		topic.mKnowledgePoint = "分数";
		topic.mTopUrlKey = topUrlKey;
		topic.isDraft = isDraft;
		// One hour old, so the topic falls within the last day that the sync uploads.
		topic.mCreateTime = System.currentTimeMillis() - 3600 * 1000;
		app.getDataManager().saveTopic(app, topic, false);
	}

	private static void writePicture(String key) throws Exception {
		// The picture goes in the topic cache directory under its cache file name. The directories
		// are created first, since the stream cannot create them.
		File file = new File(Event.TOPIC_INFO_CACHE_DIR + ImageCache.getFileName(key));
		file.getParentFile().mkdirs();
		// A 40 x 30 red picture saved as JPEG at quality 90.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The view showing the text in the latest dialog, or null. */
	private static View dialogText(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when there is no dialog or the latest one is not showing. A dismissed
		// dialog therefore never matches a later wait.
		return dialog == null || !dialog.isShowing() ? null : viewWithText(dialog.getWindow().getDecorView(), text);
	}
}
