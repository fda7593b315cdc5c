/*
 * Tests the wish composer's picture flow. The wish wall starts the picker, the picker grid lists
 * the device's pictures, the picked paths collect in PictureSelectorState's static lists, and
 * PublishedActivity decodes them into bitmaps for its grid. The device's pictures are three JPEGs
 * written under the app's external files folder and served by FakeMediaStore, which is registered
 * on MediaStore's authority. The selection state is static, so it is cleared before and after each
 * test, and tests add paths to it to stand for earlier picks.
 */
package com.pridevio.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.ContractActivity;
import com.pridevio.activity.ImageGridActivity;
import com.pridevio.activity.PublishedActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.picture.selector.PictureSelectorState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicturePickerTest {

	/** The device's picture index: the files given to it, as MediaStore answers. */
	public static class FakeMediaStore extends ContentProvider {
		/**
		 * Static so the provider instance Robolectric creates reads the paths setUp fills; it is
		 * cleared in every setUp.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
			for (String path : paths) {
				cursor.addRow(new Object[] {path, "image/jpeg"});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations do nothing here.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Absolute paths of the three device pictures: two in DCIM and one in Download.
	 */
	private String camera1, camera2, download;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		// Clears earlier picks before the login, so each test starts with an empty selection.
		WishTestSupport.clearSelection();
		WishTestSupport.loginPupilWithParent("xiaogang");
		// Storage is marked as mounted before the picture files are written to the external files
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = ClientApplication.getInstance().getExternalFilesDir("device");
		// The pictures get different colours and live in two folders.
		camera1 = WishTestSupport.writePicture(new File(root, "DCIM/a.jpg"), Color.RED).getAbsolutePath();
		camera2 = WishTestSupport.writePicture(new File(root, "DCIM/b.jpg"), Color.GREEN).getAbsolutePath();
		download = WishTestSupport.writePicture(new File(root, "Download/c.jpg"), Color.BLUE).getAbsolutePath();
		FakeMediaStore.paths.clear();
		FakeMediaStore.paths.addAll(Arrays.asList(camera1, camera2, download));
		// Registering under MediaStore.AUTHORITY sends the picker's image queries to
		// FakeMediaStore.
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		// Clearing again stops this test's picks from reaching other tests through the static
		// state.
		WishTestSupport.clearSelection();
	}

	private GridView openPicker(Intent intent) {
		ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
		final GridView grid = (GridView) picker.findViewById(R.id.gridview);
		// The grid's adapter is set only after the pictures are loaded, so the test waits for it.
		assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null));
		return grid;
	}

	/** Taps the picture of the path in the picker's grid. */
	private void tap(GridView grid, String path) {
		// Grid items are path strings. Clicking a freshly built cell of the matching item runs the
		// picker's own click handling, and a path that is not listed fails the test.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (path.equals(grid.getAdapter().getItem(i))) {
				grid.getAdapter().getView(i, null, grid).performClick();
				return;
			}
		}
		throw new AssertionError("not in the picker: " + path);
	}

	@Test
	public void picturesFromTwoFoldersArePickedAndShownInTheWishComposer() {
		ContractActivity wall = Robolectric.buildActivity(ContractActivity.class).setup().get();
		// Opens the wish composer on the wall, then its gallery button, which starts the picker
		// for a result.
		wall.findViewById(R.id.create_wish_wall).performClick();
		wall.findViewById(R.id.btn_select_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());

		GridView grid = openPicker(pick.intent);
		assertEquals("every picture of both folders", 3, grid.getAdapter().getCount());
		tap(grid, camera2);
		tap(grid, download);
		// The bt button confirms the picks.
		grid.getRootView().findViewById(R.id.bt).performClick();

		// The paths keep the order in which they were tapped.
		assertEquals(Arrays.asList(camera2, download), PictureSelectorState.selectedPaths);
		ImageGridActivity picker = (ImageGridActivity) grid.getContext();
		Intent compose = shadowOf(picker).getNextStartedActivity();
		assertEquals(PublishedActivity.class.getName(), compose.getComponent().getClassName());
		// FLAG_ACTIVITY_FORWARD_RESULT passes the composer's result back to the wall, since the
		// picker finishes.
		assertTrue("the composer answers the wall", (compose.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertTrue(picker.isFinishing());

		PublishedActivity published = Robolectric.buildActivity(PublishedActivity.class, compose).setup().get();
		final GridView photos = (GridView) published.findViewById(R.id.noScrollgridview);
		// The bitmaps are decoded later; the grid shows two pictures and the add cell.
		assertTrue(TestSupport.idleUntil(() -> photos.getAdapter().getCount() == 3));
		assertEquals("two pictures and the add cell", 3, photos.getAdapter().getCount());
		assertEquals(2, PictureSelectorState.bitmaps.size());
	}

	@Test
	public void aWishHoldsAtMostNinePicturesAndATapAgainUnpicks() {
		// Eight earlier picks leave room for exactly one more.
		for (int i = 0; i < 8; i++) {
			PictureSelectorState.selectedPaths.add("/earlier/" + i + ".jpg");
		}
		GridView grid = openPicker(new Intent(ClientApplication.getInstance(), ImageGridActivity.class));
		// camera1 makes 9, the second tap removes it again (8), camera2 makes 9, and download is
		// refused with the limit toast.
		tap(grid, camera1);
		tap(grid, camera1);
		tap(grid, camera2);
		tap(grid, download);
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		grid.getRootView().findViewById(R.id.btn_common).performClick();
		assertEquals(9, PictureSelectorState.selectedPaths.size());
		// camera2 is the ninth and last path.
		assertEquals(camera2, PictureSelectorState.selectedPaths.get(8));
	}

	@Test
	public void aPictureThatCannotBeReadIsDroppedAndTheNextOneIsShown() {
		// An unreadable path sits ahead of a readable one; the composer drops it, keeps download,
		// and shows one picture and the add cell.
		PictureSelectorState.selectedPaths.add("/gone/0.jpg");
		PictureSelectorState.selectedPaths.add(download);
		PublishedActivity published = Robolectric.buildActivity(PublishedActivity.class).setup().get();
		final GridView photos = (GridView) published.findViewById(R.id.noScrollgridview);
		assertTrue(TestSupport.idleUntil(() -> photos.getAdapter().getCount() == 2));
		assertEquals("one picture and the add cell", 2, photos.getAdapter().getCount());
		assertEquals(1, PictureSelectorState.bitmaps.size());
		assertEquals(Arrays.asList(download), PictureSelectorState.selectedPaths);
	}
}
