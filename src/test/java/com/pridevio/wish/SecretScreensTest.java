/*
 * Robolectric tests of the secret screens against a started backend, with a pupil logged in who is
 * linked to a parent account named "<pupil>_mama". The first test puts two secrets straight into
 * the backend's State. It checks that the list marks the not-yet-showable one as locked and that
 * only the other opens the detail screen. The second test drives the composer through a gallery
 * cover (then cancels), a camera cover, recipient, content, a show time from TimePickerActivity
 * and send. It then checks the stored secret, the uploaded cover, the local copy and the cleanup
 * on destroy. The third checks that a secret to an unknown user fails and leaves the composer
 * open.
 */
package com.pridevio.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.CreateSecretActivity;
import com.pridevio.activity.SecretActivity;
import com.pridevio.activity.SecretDetailActivity;
import com.pridevio.activity.TimePickerActivity;
import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.ImageCache;
import com.pridevio.view.ComboBox;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Json;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class SecretScreensTest {

	/**
	 * One day in milliseconds, 86,400,000. The L keeps the arithmetic long when it is multiplied
	 * by day counts and added to timestamps.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private UserInfo pupil;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		// The parent created here, "xiaomei_mama", is the sender of the seeded secrets and the
		// recipient of the written one.
		pupil = WishTestSupport.loginPupilWithParent("xiaomei");
	}

	/**
	 * The tests lock the store around each use of this State's lists, so their reads and writes do
	 * not interleave with the backend's own.
	 */
	private State state() {
		return State.of(Backend.get().store());
	}

	/**
	 * Waits until the list's adapter reaches the given row count and fails the test if it never
	 * does; 0 is used to wait for an empty list.
	 */
	private ListView openList(SecretActivity list, final int rows) {
		final ListView view = (ListView) list.findViewById(R.id.all_secret_list);
		assertTrue(TestSupport.idleUntil(() -> view.getAdapter().getCount() == rows));
		return view;
	}

	@Test
	public void secretsAreListedAndOnlyAReadableOneOpens() {
		// One captured instant puts both timestamps on the same clock. The first secret became
		// showable a day ago, and the second only shows 30 days from now.
		long now = System.currentTimeMillis();
		synchronized (Backend.get().store()) {
			state().secrets.add(Json.obj("secretFrom", "xiaomei_mama", "secretTo", "xiaomei", "secretContent", "周末去动物园",
					"createTime", now - 2 * DAY, "showTime", now - DAY, "cover", "", "coverUrl", ""));
			state().secrets.add(Json.obj("secretFrom", "xiaomei_mama", "secretTo", "xiaomei", "secretContent", "生日礼物",
					"createTime", now - DAY, "showTime", now + 30 * DAY, "cover", "", "coverUrl", ""));
		}
		// Row 0 below is the secret added second. The list puts the later one (newer createTime,
		// later showTime) first.
		SecretActivity list = Robolectric.buildActivity(SecretActivity.class).setup().get();
		ListView rows = openList(list, 2);
		View locked = rows.getAdapter().getView(0, null, rows);
		View readable = rows.getAdapter().getView(1, null, rows);
		// The locked row carries the not-yet-open state text instead of opening.
		assertEquals("还没到开启时间", ((TextView) locked.findViewById(R.id.secret_item_state)).getText().toString());

		rows.performItemClick(locked, 0, 0);
		// Clicking the locked row must start no activity at all.
		assertNull("a locked secret does not open", shadowOf(list).getNextStartedActivity());
		rows.performItemClick(readable, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(SecretDetailActivity.class.getName(), open.getComponent().getClassName());
		// The detail screen is built from the started intent, so everything it shows travels in
		// that intent's extras.
		Activity detail = Robolectric.buildActivity(SecretDetailActivity.class, open).setup().get();
		assertEquals("周末去动物园", ((TextView) detail.findViewById(R.id.secret_detail_content)).getText().toString());
		// The from-line joins sender and recipient around the fixed word between them.
		assertEquals("xiaomei_mama 写给 xiaomei",
				((TextView) detail.findViewById(R.id.secret_detail_from)).getText().toString());
	}

	@Test
	public void aSecretIsWrittenWithACoverAndAShowTime() throws Exception {
		SecretActivity list = Robolectric.buildActivity(SecretActivity.class).setup().get();
		openList(list, 0);
		// With an empty list, the create area is the only way into the composer.
		list.findViewById(R.id.create_secret_container).performClick();
		Intent write = shadowOf(list).getNextStartedActivity();
		assertEquals(CreateSecretActivity.class.getName(), write.getComponent().getClassName());

		// This first composer only exercises the gallery path and the cancel button; a fresh one
		// from the same intent is used afterwards.
		CreateSecretActivity cancelled = Robolectric.buildActivity(CreateSecretActivity.class, write).setup().get();
		cancelled.findViewById(R.id.set_cover).performClick();
		// Tapping the cover reveals the source selector (gallery or camera).
		assertEquals(View.VISIBLE, cancelled.findViewById(R.id.set_cover_selector).getVisibility());
		cancelled.findViewById(R.id.btn_select_gallery).performClick();
		Intent gallery = shadowOf(cancelled).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery crops the picked picture into the file the intent names.
		File cropped = new File(((Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The picture is written at the crop output path, and the result's data points at that
		// same file.
		File picked = WishTestSupport.writePicture(cropped, Color.MAGENTA);
		shadowOf(cancelled).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue("the gallery cover is shown", cancelled.findViewById(R.id.set_cover).getBackground() instanceof BitmapDrawable);
		// Cancelling the selector finishes the whole composer, not just the selector.
		cancelled.findViewById(R.id.btn_cancel_select).performClick();
		assertTrue(cancelled.isFinishing());

		// The controller is kept so the test can later destroy this composer and check what that
		// removes.
		ActivityController<CreateSecretActivity> controller = Robolectric.buildActivity(CreateSecretActivity.class, write).setup();
		final CreateSecretActivity create = controller.get();
		create.findViewById(R.id.set_cover).performClick();
		create.findViewById(R.id.btn_capture).performClick();
		Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes its picture into the file the intent names and answers with no data.
		WishTestSupport.writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.CYAN);
		// Although the camera file already exists, a cancelled result must leave the cover unset.
		shadowOf(create).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertFalse("a cancelled camera sets no cover", create.findViewById(R.id.set_cover).getBackground() instanceof BitmapDrawable);
		// An OK result with null data still sets the cover, so the composer reads the output file
		// it named rather than the result data.
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue("the camera cover is shown", create.findViewById(R.id.set_cover).getBackground() instanceof BitmapDrawable);

		((ComboBox) create.findViewById(R.id.serect_to_text)).getInputView().setText("xiaomei_mama");
		((EditText) create.findViewById(R.id.secret_content)).setText("我考了一百分");
		// pickTime(2) runs a real TimePickerActivity set two days ahead and returns its result
		// intent, which is fed back as the picker's answer.
		create.findViewById(R.id.secret_show_time).performClick();
		Intent time = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(TimePickerActivity.class.getName(), time.getComponent().getClassName());
		shadowOf(create).receiveResult(time, Activity.RESULT_OK, WishTestSupport.pickTime(2));
		create.findViewById(R.id.send_secret).performClick();
		// Sending is asynchronous; the composer finishes only once the send has succeeded.
		assertTrue(TestSupport.idleUntil(() -> create.isFinishing()));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		final JSONObject sent;
		synchronized (Backend.get().store()) {
			// Exactly one stored secret shows the send was not repeated.
			assertEquals(1, state().secrets.size());
			sent = state().secrets.get(0);
		}
		// The logged-in pupil is recorded as the sender.
		assertEquals("xiaomei", sent.getString("secretFrom"));
		assertEquals("我考了一百分", sent.getString("secretContent"));
		// With a date two days ahead, the show time must lie more than a day beyond now, whatever
		// the picker's time of day.
		assertTrue(sent.getLong("showTime") > System.currentTimeMillis() + DAY);
		// The cover key maps to a file name through ImageCache.getFileName, and the public URL
		// ends with that same name.
		final String coverFile = ImageCache.getFileName(sent.getString("cover"));
		assertTrue(sent.getString("coverUrl").endsWith(coverFile));
		// The upload can finish after the composer closes, so the test polls the backend's file
		// table.
		assertTrue("the cover was uploaded", TestSupport.idleUntil(() -> uploaded(coverFile)));
		// The sender's own copy of the cover lives in the secret cache folder.
		assertTrue("the sender keeps a copy", new File(Event.SECRET_INFO_CACHE_DIR, coverFile).isFile());

		// closing removes the crop output and keeps the rest of the app folder
		File crop = WishTestSupport.writePicture(new File(Event.ROOT_DIR, "temp_cropped.jpg"), Color.GRAY);
		// A file in another cache folder must survive the composer's cleanup.
		File topicPicture = WishTestSupport.writePicture(new File(Event.TOPIC_INFO_CACHE_DIR, "topic.jpg"), Color.GRAY);
		// Destroying the composer deletes temp_cropped.jpg from the root folder, while both cache
		// folders are left intact.
		controller.destroy();
		assertFalse(crop.exists());
		assertTrue(topicPicture.exists());
		assertTrue(new File(Event.SECRET_INFO_CACHE_DIR, coverFile).isFile());
	}

	/**
	 * Polling condition for the cover upload: checks the backend's file table under the store
	 * lock.
	 */
	private boolean uploaded(String name) {
		synchronized (Backend.get().store()) {
			return state().files.containsKey(name);
		}
	}

	@Test
	public void aSecretToAnUnknownUserIsNotSent() {
		// The composer is opened without an intent, as a fresh blank screen.
		final CreateSecretActivity create = Robolectric.buildActivity(CreateSecretActivity.class).setup().get();
		((ComboBox) create.findViewById(R.id.serect_to_text)).getInputView().setText("nobody");
		((EditText) create.findViewById(R.id.secret_content)).setText("hi");
		create.findViewById(R.id.send_secret).performClick();
		// The failure toast arrives asynchronously, so this waits for that exact text.
		assertTrue(TestSupport.idleUntil(() -> "发送失败，请重新发送".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("发送失败，请重新发送", ShadowToast.getTextOfLatestToast());
		// On failure the composer stays open, so the user can send again.
		assertFalse(create.isFinishing());
	}
}
