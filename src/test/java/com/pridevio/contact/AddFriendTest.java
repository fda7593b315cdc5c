/*
 * Drives AddFriendActivity's list: the function rows for search, scanning and two invitations, and
 * below them the friend recommendations with their add buttons. setUp logs in a pupil, adds a
 * second pupil with a display name, and waits for the recommendation row, since the list fills
 * asynchronously. Scanning goes through CaptureActivity, which is fed a preview frame drawn from a
 * generated QR code. requestTo reads the backend State directly to confirm that a friend request
 * was stored.
 */
package com.pridevio.contact;

import static com.pridevio.contact.ContactTestSupport.clickRow;
import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.contact.ContactTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pridevio.TestSupport;
import com.pridevio.activity.AddFriendActivity;
import com.pridevio.activity.SearchContactActivity;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.view.ShareDialog2;
import com.pridevio.zxing.camera.CaptureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import backend.State;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

	private UserInfo me;
	private User hong;
	private AddFriendActivity addFriend;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		me = TestSupport.loginPupil("wo");
		hong = Backend.get().store().addPupil("xiaohong", TestSupport.PASSWORD, "", "五年级");
		// The display name is set after the account is added, and the recommendation row shows
		// this name.
		hong.name = "小红";
		addFriend = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		list = (ListView) addFriend.getSupportFragmentManager().findFragmentById(R.id.common_contract_fragment).getView();
		assertTrue(idleUntil(() -> rows(list).contains("小红|添加")));
	}

	/** The pending friend request from me to the user, or null. */
	private JSONObject requestTo(int userId) {
		for (JSONObject r : State.of(Backend.get().store()).friendRequests) {
			// Both ends are matched as "student:<id>" strings, and the first matching request is
			// returned.
			if (r.optString("from").equals("student:" + me.pupilId) && r.optString("to").equals("student:" + userId)) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void recommendationsFollowTheFunctionRowsAndTheirButtonSendsARequest() {
		assertEquals("搜索用户名/手机号|扫码加好友|邀请同学|邀请老师|好友推荐|小红|添加",
				String.join("|", rows(list)));
		// A null convertView makes the adapter build a fresh row, and the row's second child is
		// the add button clicked below.
		LinearLayout row = (LinearLayout) list.getAdapter().getView(rows(list).indexOf("小红|添加"), null, list);

		row.getChildAt(1).performClick();

		assertTrue(idleUntil(() -> "请求已发出".equals(ShadowToast.getTextOfLatestToast())));
		assertNotNull(requestTo(hong.id));
	}

	/** Opens the scanner from its row and shows its camera a frame with the code. */
	private CaptureActivity scan(String code) throws Exception {
		clickRow(list, 1);
		Intent scan = shadowOf(addFriend).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The permission is granted before the scanner is built, so the scanner's setup already
		// runs with camera access.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The scanner's private camera is read by reflection so the frame can match its preview
		// size and go through the shadow's preview callback.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
		// The scanner finishing means the frame was handled, whether the code was known or not.
		assertTrue(idleUntil(capture::isFinishing));
		return capture;
	}

	@Test
	public void aScannedUserQrCodeSendsThatUserARequest() throws Exception {
		scan("51cth://userId/" + hong.id + "/userType/student/accid/student_" + hong.id);
		assertTrue(idleUntil(() -> "请求已发出".equals(ShadowToast.getTextOfLatestToast())));
		assertNotNull(requestTo(hong.id));
	}

	@Test
	public void aCodeThatIsNoUsersIsRefused() throws Exception {
		scan("http://example.org/");
		assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void invitingAClassmateOrATeacherOpensTheShareSheet() {
		clickRow(list, 2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Rows 2 and 3 are the two invite rows. The first dialog is dismissed so that the second
		// isShowing check can only pass for a dialog that row 3 opened.
		ShadowDialog.getLatestDialog().dismiss();
		clickRow(list, 3);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void searchFindsUsersByKeywordAndChecksPhoneNumbers() {
		clickRow(list, 0);
		SearchContactActivity search = Robolectric.buildActivity(SearchContactActivity.class,
				shadowOf(addFriend).getNextStartedActivity()).setup().get();
		EditText input = (EditText) search.findViewById(R.id.et_search_contact);
		ListView found = (ListView) search.getSupportFragmentManager().findFragmentById(R.id.common_contract_fragment).getView();

		search.findViewById(R.id.search_confirm).performClick();
		// An empty box is refused before any search. An eleven-digit number that the phone check
		// rejects gets its own toast.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		input.setText("15400000000");
		search.findViewById(R.id.search_confirm).performClick();
		assertEquals("请检查手机号是否正确", ShadowToast.getTextOfLatestToast());

		input.setText("王");
		search.findViewById(R.id.search_confirm).performClick();
		assertTrue(idleUntil(() -> rows(found).contains("王老师")));
		input.setText("红");
		search.findViewById(R.id.search_confirm).performClick();
		assertTrue(idleUntil(() -> rows(found).contains("小红")));
		// Only one user matches the fragment "红", so the result list holds a single row.
		assertEquals(1, rows(found).size());
	}

	/** A camera preview frame (NV21) showing the QR code of the text. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The code is square and sized to the shorter side, so it fits in the frame from the
		// top-left corner.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(width, height), Math.min(width, height));
		// NV21 holds a full luminance plane plus chroma at half that size. A 640x480 preview
		// therefore needs 640 * 480 * 3 / 2 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
				// Only the luminance plane is written. Dark modules are 0, and every other pixel,
				// including those outside the code, is 255. The chroma bytes stay at Java's
				// default of 0.
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}
}
