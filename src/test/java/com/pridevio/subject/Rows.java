package com.pridevio.subject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pridevio.cuotiben.R;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowDialog;

/** Taps on list rows and dialog parts, as a finger would, for the subject screens' tests. */
class Rows {

	/** Lays the list out and taps the row at this position (its live view). */
	static void click(AdapterView<?> list, int position) {
		((ShadowAdapterView<?>) Shadow.extract(list)).populateItems();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the row at this position. */
	static void longClick(ListView list, int position) {
		((ShadowAdapterView<?>) Shadow.extract(list)).populateItems();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the positive button of the dialog shown last. */
	static void confirmLatestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.alert_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of the list in the dialog shown last. */
	static void pickInLatestDialog(int position) {
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_list), position);
	}
}
