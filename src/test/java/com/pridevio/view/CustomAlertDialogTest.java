/*
 * Builds dialogs with AlertBuilder on a bare activity and clicks their buttons and list rows. It
 * finds these views by type and visible text through a recursive search of the window's decor
 * view, not through ids. Every listener call appends its which value to clicks, so the tests can
 * check both the value reported and the number of calls.
 */
package com.pridevio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs built through CustomAlertDialog.AlertBuilder hand button and list clicks to the
 * listeners given to the builder and close where the callers rely on it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

	/**
	 * Host window for every dialog; it is recreated before each test.
	 */
	private Activity activity;
	/**
	 * Cleared implicitly, since JUnit builds a new test instance for each test method.
	 */
	private final List<Integer> clicks = new ArrayList<Integer>();
	private final DialogInterface.OnClickListener recorder = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			clicks.add(which);
		}
	};

	@Before
	public void setUp() {
		// setup brings the activity to the resumed state, which a dialog needs before it can be
		// shown.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void buttonsReachTheirListenersAndDismiss() {
		CustomAlertDialog dialog = new CustomAlertDialog.AlertBuilder(activity)
				.setTitle("提示").setMessage("确定删除这道题吗？")
				.setPositiveButton("删除", recorder).setNegativeButton("取消", null).build();
		show(dialog);
		findText(dialog, "删除").performClick();
		// The positive button reports DialogInterface.BUTTON_POSITIVE, not its position.
		assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
		assertFalse(dialog.isShowing());

		// A button without a listener still closes the dialog.
		show(dialog);
		findText(dialog, "取消").performClick();
		// The count stays 1 because the negative button has no listener.
		assertEquals(1, clicks.size());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void listItemReachesTheListenerWithItsIndexAndDismisses() {
		CustomAlertDialog dialog = new CustomAlertDialog.AlertBuilder(activity).setTitle("拍摄题干")
				.setItems(new CharSequence[]{"拍照", "从相册选择"}, recorder).build();
		show(dialog);
		// The listener receives the row's index, here 1 for "从相册选择".
		clickItem(dialog, 1);
		assertEquals(1, (int) clicks.get(0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void singleChoiceReachesTheListenerWithItsIndex() {
		CustomAlertDialog dialog = new CustomAlertDialog.AlertBuilder(activity).setTitle("选择科目")
				.setSingleChoiceItems(new CharSequence[]{"语文", "数学", "英语"}, 0, recorder).build();
		show(dialog);
		clickItem(dialog, 2);
		assertEquals(2, (int) clicks.get(0));
	}

	private static void show(CustomAlertDialog dialog) {
		dialog.show();
		// Draining the looper lets the work posted by show run before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
	}

	private static void clickItem(CustomAlertDialog dialog, int position) {
		ListView list = (ListView) find(dialog.getWindow().getDecorView(), ListView.class, null);
		assertNotNull(list);
		// getView builds a new row, so the click works whether or not the list has laid out its
		// children.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static View findText(CustomAlertDialog dialog, String text) {
		View view = find(dialog.getWindow().getDecorView(), TextView.class, text);
		// On failure the sought text is the assertion message.
		assertNotNull(text, view);
		return view;
	}

	/** First view of the type (and with the text, when given) under root. */
	private static View find(View root, Class<?> type, String text) {
		// A depth-first search that checks each view before its children. A view that is not
		// visible is skipped, but its children are still searched. The text is compared only when
		// it is given, and then the view is cast to TextView.
		if (type.isInstance(root) && root.getVisibility() == View.VISIBLE
				&& (text == null || text.equals(((TextView) root).getText().toString()))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
