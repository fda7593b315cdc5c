/*
 * Robolectric tests of the QR-code screen and the scan list, each run against a freshly started
 * backend with a pupil logged in. The first test gets an IM token through the app's own request,
 * decodes the bitmap the QR screen shows with ZXing and compares it with a text built from the
 * pupil id, then saves the picture and checks the file, the toast and the media-scanner broadcast.
 * The second test posts two scan records, then checks the list's rows, its count label and the
 * back button.
 */
package com.pridevio.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.QRCodeActivity;
import com.pridevio.activity.QRScanActivity;
import com.pridevio.common.Event;
import com.pridevio.common.ScanInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ImTokenRequest;
import com.pridevio.request.ScanInfoRequest;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrScreensTest {

	/**
	 * Set in setUp; its pupilId feeds both the token request and the expected QR text.
	 */
	private UserInfo pupil;

	@Before
	public void setUp() {
		// The backend has to run before the login, because the login is a request to it.
		TestSupport.startBackend();
		pupil = TestSupport.loginPupil("xiaojun");
	}

	/**
	 * Gets the drawable as a BitmapDrawable, so any other drawable fails with a cast error. It
	 * copies the ARGB pixels into a luminance source, binarizes it and returns the decoded text.
	 * ZXing throws if no QR code is found.
	 */
	private static String decode(ImageView view) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// A stride equal to the width packs the rows end to end, so the array of width×height ints
		// is filled exactly.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void myQrCodeIsShownAndSavedToLocalPictures() throws Exception {
		// The token must exist before the screen opens, because the code carries its accid. The
		// backend builds that accid as userType + "_" + id, which is why the expected text ends in
		// "student_" followed by the pupil id.
		assertEquals(340, TestSupport.run(new ImTokenRequest(pupil.pupilId, "student")));
		String expected = "51cth://userId/" + pupil.pupilId + "/userType/student/accid/student_" + pupil.pupilId;

		Activity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		assertEquals("xiaojun", ((TextView) qr.findViewById(R.id.user_nickname)).getText().toString());
		assertEquals(expected, decode((ImageView) qr.findViewById(R.id.qr_code_view)));

		// The count of one below assumes the pictures folder starts empty. listFiles returns null
		// if the folder was never made.
		qr.findViewById(R.id.btn_save_picture_to_local).performClick();
		File[] saved = new File(Event.LOCAL_PICTURE_DIR).listFiles();
		assertEquals(1, saved.length);
		// The toast ends with the saved file's name, which ties the message to the file actually
		// written.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getName()));
		List<Intent> broadcasts = shadowOf(ClientApplication.getInstance()).getBroadcastIntents();
		// Only the most recent broadcast is checked, so earlier broadcasts from setup do not
		// matter.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());

		// a later visit shows the cached code
		Activity again = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		assertEquals(expected, decode((ImageView) again.findViewById(R.id.qr_code_view)));
	}

	@Test
	public void usersWhoClaimedPrizesAreListedWithTheirNumber() {
		// Two distinct users with distinct IMEIs, both recorded as scanned by the logged-in
		// pupil's name.
		for (String name : new String[] {"xiaoyu", "xiaoxue"}) {
			ScanInfo scan = new ScanInfo();
			scan.setUserName(name);
			scan.setPhoneNumber("");
			scan.setImei("imei-" + name);
			scan.setScaner("xiaojun");
			assertEquals(171, TestSupport.run(new ScanInfoRequest(ClientApplication.getInstance(), scan, 1)));
		}
		final Activity list = Robolectric.buildActivity(QRScanActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.scan_list);
		// The list fills after the screen is set up, so this waits until the adapter holds both
		// rows and fails if they never arrive.
		assertTrue(TestSupport.idleUntil(() -> rows.getAdapter().getCount() == 2));
		// The count label shows the number of rows loaded.
		assertEquals("人数:2", ((TextView) list.findViewById(R.id.btn_common)).getText().toString());
		// Row 0 is the first record posted, so the list keeps the order in which the scans were
		// sent.
		assertEquals("xiaoyu", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_scan)).getText().toString());
		list.findViewById(R.id.btn_back).performClick();
		assertTrue(list.isFinishing());
	}
}
