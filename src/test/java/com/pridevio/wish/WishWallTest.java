/*
 * Robolectric tests of the wish wall, the wish composer and the wish detail screen, each run
 * against a started backend with a pupil linked to a parent. Picture choices live in static
 * PictureSelectorState fields that the screens share, so setUp and tearDown both clear them to
 * keep one test's pictures out of the next. Wishes are created either by WishWallTask or through
 * the screens, then checked in the backend's State. The tests cover listing a wish, composing one
 * with two camera pictures (including a lifecycle race), the composer's checks in order, and
 * changing and deleting a wish through the detail screen and its dialog.
 */
package com.pridevio.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ContractActivity;
import com.pridevio.activity.PublishedActivity;
import com.pridevio.activity.TimePickerActivity;
import com.pridevio.activity.WishDetailActivity;
import com.pridevio.common.Event;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.common.WishWallInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.picture.selector.PictureSelectorState;
import com.pridevio.request.WishWallTask;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;
import com.pridevio.view.ComboBox;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class WishWallTest {

	/**
	 * One day in milliseconds (86,400,000); kept long so multiples and sums with timestamps do not
	 * overflow.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private UserInfo pupil;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		// Clearing comes before the login so no leftover selection is visible to any screen this
		// test opens.
		WishTestSupport.clearSelection();
		pupil = WishTestSupport.loginPupilWithParent("xiaohong");
	}

	@After
	public void tearDown() {
		WishTestSupport.clearSelection();
	}

	/**
	 * The backend's wishes in the order they were stored; index 0 is the first wish sent.
	 */
	private List<JSONObject> wishes() {
		return State.of(Backend.get().store()).wishes;
	}

	/** A wish of the pupil sent through the app's own request. */
	private WishWallInfo sendWish(String content, String pictures) {
		// The pupil is the owner and the linked parent is the one who grants the wish, as both
		// usernames come from the logged-in user.
		WishWallInfo wish = new WishWallInfo();
		wish.wishOwner = pupil.pupilUsername;
		wish.wishCasher = pupil.parentUsername;
		wish.wishContent = content;
		wish.wishPictures = pictures;
		// The raw stored value 2 shows on the detail screen as entry 1 of the wish_condition
		// array.
		wish.wishConditions = 2;
		// Five days ahead, so the wish has a come-true time in the future.
		wish.wishComeTrueTime = System.currentTimeMillis() + 5 * DAY;
		wish.wishCreateTime = System.currentTimeMillis();
		assertEquals(142, TestSupport.run(new WishWallTask(wish, 1, pupil)));
		return wish;
	}

	/**
	 * The wall loads asynchronously, so this waits for the row count. The second assertion then
	 * reports the actual count if the wait ran out.
	 */
	private ListView openWall(ContractActivity wall, final int rows) {
		final ListView list = (ListView) wall.findViewById(R.id.wish_list);
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == rows));
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	@Test
	public void wallListsWishesAndAWishIsMadeWithACameraPicture() throws Exception {
		// An empty picture string makes a wish with no pictures.
		sendWish("去海洋馆", "");
		ContractActivity wall = Robolectric.buildActivity(ContractActivity.class).setup().get();
		ListView list = openWall(wall, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("去海洋馆", ((TextView) row.findViewById(R.id.wish_item_content)).getText().toString());
		// A newly sent wish shows the waiting-for-parent status.
		assertEquals("等待家长同意", ((TextView) row.findViewById(R.id.wish_item_status)).getText().toString());

		// make a wish: the camera, then PublishedActivity
		wall.findViewById(R.id.create_wish_wall).performClick();
		// The create button first shows a selector instead of going straight to a picture source.
		assertEquals(View.VISIBLE, wall.findViewById(R.id.create_wish_wall_selector).getVisibility());
		wall.findViewById(R.id.btn_capture).performClick();
		ShadowActivity shadowWall = shadowOf(wall);
		ShadowActivity.IntentForResult camera = shadowWall.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is told to write into this file; the test writes there itself as the camera
		// would.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		WishTestSupport.writePicture(new File(output.getPath()), Color.RED);
		// After an OK camera result, even with null data, the wall starts PublishedActivity for a
		// result.
		shadowWall.receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult compose = shadowWall.getNextStartedActivityForResult();
		assertEquals(PublishedActivity.class.getName(), compose.intent.getComponent().getClassName());

		ActivityController<PublishedActivity> controller = Robolectric.buildActivity(PublishedActivity.class, compose.intent).setup();
		PublishedActivity published = controller.get();
		final GridView grid = (GridView) published.findViewById(R.id.noScrollgridview);
		// The composer's grid loads asynchronously. It shows each chosen picture plus one trailing
		// add cell, so 2 means one picture.
		assertTrue(TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 2));
		assertEquals("one picture and the add cell", 2, grid.getAdapter().getCount());

		// a second picture from the composer's camera; the composer is stopped while the camera shows
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(published).getNextStartedActivityForResult();
		WishTestSupport.writePicture(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GREEN);
		// Pausing and stopping reproduces the composer being hidden while the camera is in front.
		controller.pause().stop();
		// a slow phone: the loader started on the way back reads the chosen pictures after the shot is added
		synchronized (PictureSelectorState.selectedPaths) {
			controller.restart();
			shadowOf(published).receiveResult(shot.intent, Activity.RESULT_OK, null);
		}
		controller.resume();
		// Three cells: the two pictures and the add cell.
		assertTrue(TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 3));

		((EditText) published.findViewById(R.id.wish_content)).setText("买一只小狗");
		// The condition is chosen by its display text at index 2. The stored number comes from the
		// parallel wish_condition_value array at the same index.
		String[] conditions = published.getResources().getStringArray(R.array.wish_condition);
		((ComboBox) published.findViewById(R.id.wish_condition)).getInputView().setText(conditions[2]);
		published.findViewById(R.id.come_true_time).performClick();
		ShadowActivity.IntentForResult time = shadowOf(published).getNextStartedActivityForResult();
		assertEquals(TimePickerActivity.class.getName(), time.intent.getComponent().getClassName());
		// Three days ahead, so the check below of more than two days holds at any time of day.
		shadowOf(published).receiveResult(time.intent, Activity.RESULT_OK, WishTestSupport.pickTime(3));
		// btn_common is the composer's send button.
		published.findViewById(R.id.btn_common).performClick();
		assertTrue(TestSupport.idleUntil(() -> published.isFinishing()));

		assertTrue(published.isFinishing());
		// The composer reports OK to the wall that started it, which the wall uses to reload.
		assertEquals(Activity.RESULT_OK, shadowOf(published).getResultCode());
		// Two wishes: the one sent by request at the start and the one just composed.
		assertEquals(2, wishes().size());
		JSONObject made = wishes().get(1);
		assertEquals("买一只小狗", made.getString("wishContent"));
		assertEquals("xiaohong_mama", made.getString("wishCasher"));
		assertEquals(published.getResources().getIntArray(R.array.wish_condition_value)[2], made.getInt("wishConditions"));
		assertTrue(made.getLong("wishComeTrueTime") > System.currentTimeMillis() + 2 * DAY);
		// wishPictures holds picture keys joined by "/"; each key's file name must be in the
		// backend's file table.
		String[] pictures = made.getString("wishPictures").split("/");
		assertEquals(2, pictures.length);
		for (String picture : pictures) {
			assertNotNull("the picture was uploaded", State.of(Backend.get().store()).files.get(ImageCache.getFileName(picture)));
		}
		// Destroying the composer ends its lifecycle inside this test.
		controller.destroy();
	}

	@Test
	public void composeChecksContentConditionAndAFutureTime() {
		// Built without an intent, the composer opens blank, so each check below fails in turn.
		PublishedActivity published = Robolectric.buildActivity(PublishedActivity.class).setup().get();
		// Each press shows the toast of the first failing check, in this order: content,
		// condition, come-true time set, come-true time in the future.
		published.findViewById(R.id.btn_common).performClick();
		assertEquals(published.getString(R.string.wish_content_empty), ShadowToast.getTextOfLatestToast());
		((EditText) published.findViewById(R.id.wish_content)).setText("去游乐园");
		published.findViewById(R.id.btn_common).performClick();
		assertEquals(published.getString(R.string.wish_condition_empty), ShadowToast.getTextOfLatestToast());
		((ComboBox) published.findViewById(R.id.wish_condition)).getInputView().setText(
				published.getResources().getStringArray(R.array.wish_condition)[0]);
		published.findViewById(R.id.btn_common).performClick();
		assertEquals(published.getString(R.string.wish_cometure_time_empty), ShadowToast.getTextOfLatestToast());
		published.findViewById(R.id.come_true_time).performClick();
		shadowOf(published).receiveResult(shadowOf(published).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, WishTestSupport.pickTime(-1));
		published.findViewById(R.id.btn_common).performClick();
		assertEquals(published.getString(R.string.wish_cometure_time_error), ShadowToast.getTextOfLatestToast());
		// No wish reached the backend from any of the failed sends.
		assertTrue(wishes().isEmpty());
	}

	@Test
	public void aWishIsOpenedChangedAndDeleted() throws Exception {
		// a wish whose picture is on the server
		File local = WishTestSupport.writePicture(new File(Event.TEMP_DIR, ImageCache.getFileName("wishpic1")), Color.BLUE);
		// The picture goes to the server under the file name that ImageCache.getFileName gives for
		// "wishpic1". The wish below can then refer to it by that key.
		assertEquals(200, CommonUtils.uploadFile(local, ServerConfig.fileUploadUrl, null, false, pupil));
		sendWish("学会游泳", "wishpic1");

		ContractActivity wall = Robolectric.buildActivity(ContractActivity.class).setup().get();
		ListView list = openWall(wall, 1);
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		// The detail screen is started for a result, which lets the wall reload after a change.
		Intent open = shadowOf(wall).getNextStartedActivityForResult().intent;
		assertEquals(WishDetailActivity.class.getName(), open.getComponent().getClassName());

		WishDetailActivity detail = Robolectric.buildActivity(WishDetailActivity.class, open).setup().get();
		assertEquals("学会游泳", ((TextView) detail.findViewById(R.id.wish_content)).getText().toString());
		// Stored value 2 appears as entry 1 of wish_condition.
		assertEquals(detail.getResources().getStringArray(R.array.wish_condition)[1],
				((ComboBox) detail.findViewById(R.id.wish_condition)).getSelectedText());
		// For a pupil, the pupil menu is shown and the parent menu is hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pupil_bottom_menu).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.parent_bottom_menu).getVisibility());
		// The detail screen downloads the wish's picture into the shared bitmaps list,
		// asynchronously.
		assertTrue(TestSupport.idleUntil(() -> PictureSelectorState.bitmaps.size() == 1));
		assertEquals("the picture was downloaded", 1, PictureSelectorState.bitmaps.size());

		// change the come-true time and the condition
		detail.findViewById(R.id.come_true_time).performClick();
		// Twenty days ahead; the stored time is later checked to be more than 15 days out.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, WishTestSupport.pickTime(20));
		((ComboBox) detail.findViewById(R.id.wish_condition)).getInputView().setText(
				detail.getResources().getStringArray(R.array.wish_condition)[4]);
		// wish_send saves the changed time and condition and then finishes the screen.
		detail.findViewById(R.id.wish_send).performClick();
		assertTrue(TestSupport.idleUntil(() -> detail.isFinishing()));
		assertEquals("愿望状态更新成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		JSONObject changed = wishes().get(0);
		// Entry 4 of wish_condition is stored as 5, matching the mapping seen earlier of entry 1
		// to stored value 2.
		assertEquals(5, changed.getInt("wishConditions"));
		assertTrue(changed.getLong("wishComeTrueTime") > System.currentTimeMillis() + 15 * DAY);

		// the wall reloads, then the wish is deleted
		shadowOf(wall).receiveResult(open, Activity.RESULT_OK, null);
		// Once it gets the OK result the wall reloads and still shows the single wish.
		list = openWall(wall, 1);
		row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		WishDetailActivity again = Robolectric.buildActivity(WishDetailActivity.class,
				shadowOf(wall).getNextStartedActivityForResult().intent).setup().get();
		// The delete button asks for a confirmation dialog through showDialog, which Robolectric
		// records by id.
		again.findViewById(R.id.btn_delete_wish).performClick();
		// Robolectric's showDialog asks only onCreateDialog(int); ask the two-argument form the
		// framework calls.
		int dialogId = shadowOf(again).getLastShownDialogId();
		// The two-argument Activity.onCreateDialog is called by reflection; it passes on to the
		// activity's own dialog creation for the recorded id, with a null Bundle.
		Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
		create.setAccessible(true);
		Dialog dialog = (Dialog) create.invoke(again, dialogId, null);
		dialog.show();
		// The positive button confirms the deletion, which the backend carries out asynchronously.
		dialog.findViewById(R.id.alert_positive).performClick();
		assertTrue(TestSupport.idleUntil(() -> again.isFinishing()));
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// The deleted wish is gone from the backend, leaving its list empty.
		assertTrue(wishes().isEmpty());
	}
}
