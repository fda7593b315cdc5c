// A text field with a drop-down of choices: type a value or pick one of the items.
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * An EditText and an arrow. The arrow (or a tap on the field when it holds items) opens a list of
 * the items set with setItems; picking one puts it into the field. The selected text is whatever
 * the field holds.
 */
public class ComboBox extends LinearLayout {

	private EditText inputView;
	private TextView arrowView;
	private String[] items;
	private ListPopupWindow popup;

	public ComboBox(Context context) {
		super(context);
		init(context);
	}

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		inputView = new EditText(context);
		inputView.setSingleLine(true);
		inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		arrowView = new TextView(context);
		arrowView.setText("▼");
		arrowView.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		arrowView.setPadding(pad, pad, pad, pad);
		addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		arrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showItems();
			}
		});
	}

	/** Sets the choices of the drop-down. The field keeps its text. */
	public void setItems(String[] items) {
		this.items = items;
		arrowView.setVisibility(items != null && items.length > 0 ? VISIBLE : GONE);
	}

	public void setSelectedText(String text) {
		inputView.setText(text);
		inputView.setSelection(inputView.getText().length());
	}

	/** The text in the field, picked or typed. */
	public String getSelectedText() {
		return inputView.getText().toString();
	}

	public EditText getInputView() {
		return inputView;
	}

	private void showItems() {
		if (items == null || items.length == 0) {
			return;
		}
		if (popup == null) {
			popup = new ListPopupWindow(getContext());
			popup.setAnchorView(this);
			popup.setModal(true);
			popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setSelectedText(items[position]);
					popup.dismiss();
				}
			});
		}
		popup.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, items));
		popup.show();
	}
}
