/*
 * Turns a DialogParams into the views of layout custom_alert_dialog inside the dialog's window.
 * The params reach the controller through DialogParams.apply, and install then reads them in a
 * fixed order: title and icon, then message, then custom view, then installList, then one
 * installButton call for each of the three buttons. Whatever install does not fill is hidden with
 * GONE, so the layout shrinks to the parts that were set. A button or a plain list row runs its
 * listener and then dismisses the dialog. A single-choice row leaves the dialog open, and a
 * multi-choice row records its state in checkedItems and also leaves it open.
 */
package com.pridevio.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

/**
 * Builds a CustomAlertDialog's views on layout custom_alert_dialog: title and icon, message, a
 * plain, single-choice or multi-choice list, a custom view and up to three buttons. A button or a
 * plain list item calls its listener and then dismisses the dialog; choice lists stay open.
 */
public class DialogController {

	private final Context context;
	private final DialogInterface dialog;
	private final Window window;
	/**
	 * Stays null until DialogParams.apply runs; install then works from empty defaults.
	 */
	private DialogParams params;

	public DialogController(Context context, DialogInterface dialog, Window window) {
		this.context = context;
		this.dialog = dialog;
		this.window = window;
	}

	/** Puts the dialog's views into its window; called from the dialog's onCreate. */
	public void install() {
		window.setContentView(R.layout.custom_alert_dialog);
		// With no params, the title, message, custom view, list and every button all end up GONE,
		// leaving an empty window.
		final DialogParams p = params != null ? params : new DialogParams(context);

		TextView title = (TextView) window.findViewById(R.id.alert_title);
		ImageView icon = (ImageView) window.findViewById(R.id.alert_icon);
		title.setText(p.title);
		// A Drawable wins over a resource id, and the icon view is hidden only when neither is
		// set.
		if (p.icon != null) {
			icon.setImageDrawable(p.icon);
		} else if (p.iconId != 0) {
			icon.setImageResource(p.iconId);
		} else {
			icon.setVisibility(View.GONE);
		}
		// The title row is hidden only when there is no title text and no icon.
		window.findViewById(R.id.alert_title_layout).setVisibility(
				TextUtils.isEmpty(p.title) && icon.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);

		TextView message = (TextView) window.findViewById(R.id.alert_message);
		message.setText(p.message);
		message.setVisibility(TextUtils.isEmpty(p.message) ? View.GONE : View.VISIBLE);

		ViewGroup custom = (ViewGroup) window.findViewById(R.id.alert_custom);
		if (p.view != null) {
			// Detaching first avoids the IllegalStateException that addView throws for a view that
			// still has a parent, for example one kept from an earlier dialog.
			if (p.view.getParent() instanceof ViewGroup) {
				((ViewGroup) p.view.getParent()).removeView(p.view);
			}
			custom.addView(p.view);
		} else {
			custom.setVisibility(View.GONE);
		}

		installList(p, (ListView) window.findViewById(R.id.alert_list));
		installButton(p, (Button) window.findViewById(R.id.alert_positive), p.positiveButtonText,
				p.positiveButtonListener, DialogInterface.BUTTON_POSITIVE);
		installButton(p, (Button) window.findViewById(R.id.alert_negative), p.negativeButtonText,
				p.negativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
		installButton(p, (Button) window.findViewById(R.id.alert_neutral), p.neutralButtonText,
				p.neutralButtonListener, DialogInterface.BUTTON_NEUTRAL);
	}

	private void installButton(DialogParams p, Button button, CharSequence text,
			final DialogInterface.OnClickListener listener, final int which) {
		// Null or empty text hides the button, even when a listener is set.
		if (TextUtils.isEmpty(text)) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The listener runs before dismiss, so it sees the dialog still showing.
					listener.onClick(dialog, which);
				}
				dialog.dismiss();
			}
		});
	}

	private void installList(final DialogParams p, final ListView list) {
		CharSequence[] items = p.items;
		// Literal items win over resource ids, which are resolved here through context.getText.
		if (items == null && p.itemIds != null) {
			items = new CharSequence[p.itemIds.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = context.getText(p.itemIds[i]);
			}
		}
		ListAdapter adapter = p.adapter;
		// A caller's adapter wins over items. The row layout follows the mode, and multi-choice
		// wins if both flags are set.
		if (adapter == null && items != null) {
			int row = p.isMultiChoice ? android.R.layout.simple_list_item_multiple_choice
					: p.isSingleChoice ? android.R.layout.simple_list_item_single_choice
					: android.R.layout.simple_list_item_1;
			adapter = new ArrayAdapter<CharSequence>(context, row, items);
		}
		if (adapter == null) {
			list.setVisibility(View.GONE);
			return;
		}
		list.setAdapter(adapter);
		if (p.isMultiChoice) {
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// Presets stop at the end of checkedItems; a null array presets nothing.
			for (int i = 0; p.checkedItems != null && i < p.checkedItems.length; i++) {
				list.setItemChecked(i, p.checkedItems[i]);
			}
		} else if (p.isSingleChoice) {
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// The default of -1 leaves every row unchecked.
			if (p.checkedItem >= 0) {
				list.setItemChecked(p.checkedItem, true);
			}
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (p.isMultiChoice) {
					// In CHOICE_MODE_MULTIPLE the ListView toggles the row before this callback,
					// so this reads the new state.
					boolean checked = list.isItemChecked(position);
					// Writing back keeps checkedItems equal to what is on screen; positions past
					// its end are not recorded.
					if (p.checkedItems != null && position < p.checkedItems.length) {
						p.checkedItems[position] = checked;
					}
					if (p.onCheckboxClickListener != null) {
						p.onCheckboxClickListener.onClick(dialog, position, checked);
					}
					return;
				}
				if (p.onClickListener != null) {
					p.onClickListener.onClick(dialog, position);
				}
				// A single-choice pick keeps the dialog open, so only a button closes it.
				if (!p.isSingleChoice) {
					dialog.dismiss();
				}
			}
		});
		if (p.onItemSelectedListener != null) {
			list.setOnItemSelectedListener(p.onItemSelectedListener);
		}
	}

	/**
	 * What AlertBuilder records before the dialog exists; apply hands it to the controller.
	 */
	public static class DialogParams {
		public final Context context;
		public CharSequence title;
		public CharSequence message;
		public int iconId;
		public Drawable icon;
		public boolean freeTitle;
		public boolean freeMessage;
		public boolean freeButton;
		public CharSequence positiveButtonText;
		public CharSequence negativeButtonText;
		public CharSequence neutralButtonText;
		public DialogInterface.OnClickListener positiveButtonListener;
		public DialogInterface.OnClickListener negativeButtonListener;
		public DialogInterface.OnClickListener neutralButtonListener;
		public DialogInterface.OnClickListener onClickListener;
		public boolean cancelable = true;
		public DialogInterface.OnCancelListener onCancelListener;
		public CharSequence[] items;
		public Drawable[] itemIcons;
		public int[] iconIds;
		public int[] itemIds;
		public ListAdapter adapter;
		public DialogInterface.OnMultiChoiceClickListener onCheckboxClickListener;
		public boolean[] checkedItems;
		public boolean isMultiChoice;
		public boolean isSingleChoice;
		/**
		 * -1 means no row is preselected.
		 */
		public int checkedItem = -1;
		public AdapterView.OnItemSelectedListener onItemSelectedListener;
		public View view;

		public DialogParams(Context context) {
			this.context = context;
		}

		/**
		 * This must run before install, because install reads params only once.
		 */
		public void apply(DialogController controller) {
			controller.params = this;
		}
	}
}
