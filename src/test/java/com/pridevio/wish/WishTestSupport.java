package com.pridevio.wish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TimePickerActivity;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.picture.selector.PictureSelectorState;
import com.pridevio.request.LoginTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.robolectric.Robolectric;

import backend.Backend;
import backend.User;

/** Steps shared by the wish, gift, secret and picture tests. */
class WishTestSupport {

	/** Seeds a pupil bound to a parent ("<name>_mama"), logs the pupil in and returns the saved user. */
	static UserInfo loginPupilWithParent(String name) {
		User parent = Backend.get().store().addParent(name + "_mama", TestSupport.PASSWORD, "");
		User pupil = Backend.get().store().addPupil(name, TestSupport.PASSWORD, "", "五年级");
		Backend.get().store().link(parent, pupil);
		ClientApplication app = ClientApplication.getInstance();
		TestSupport.run(new LoginTask(app, name, TestSupport.PASSWORD));
		return app.getDataManager().getUserInfo(app);
	}

	/** Clears the shared picture selection the screens leave behind. */
	static void clearSelection() {
		PictureSelectorState.selectedPaths.clear();
		PictureSelectorState.bitmaps.clear();
		PictureSelectorState.loadedCount = 0;
		PictureSelectorState.launchPublish = false;
	}

	/** Writes a small JPEG picture to the file (folders made). */
	static File writePicture(File file, int color) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The result TimePickerActivity returns for a time some days ahead, picked on its pickers. */
	static Intent pickTime(int daysAhead) {
		Activity picker = Robolectric.buildActivity(TimePickerActivity.class).setup().get();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysAhead);
		((android.widget.DatePicker) picker.findViewById(R.id.date_picker)).updateDate(
				day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.btn_common).performClick();
		return shadowOf(picker).getResultIntent();
	}

}
