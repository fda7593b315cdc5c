/*
 * Rows of the wish wall (ContractActivity): a wish's content, come-true date, condition and state.
 * Each row carries its WishWallInfo under R.id.tag_second.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.common.WishWallInfo;
import com.pridevio.cuotiben.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows the caller's list as given, without copying it, so changes the caller makes to it appear
 * once the adapter is told the data changed.
 */
public class WishWallAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final List<WishWallInfo> wishes;

	public WishWallAdapter(Context context, List<WishWallInfo> wishes) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.wishes = wishes;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem is never called with that list.
		return wishes == null ? 0 : wishes.size();
	}

	@Override
	public WishWallInfo getItem(int position) {
		return wishes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so a row's id shifts when rows before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false takes the parent's layout params without attaching the
			// row, since the list attaches it itself.
			convertView = inflater.inflate(R.layout.wish_item, parent, false);
		}
		WishWallInfo wish = getItem(position);
		// The tag is reset on every bind, so a recycled row never keeps the wish it showed before.
		convertView.setTag(R.id.tag_second, wish);
		((TextView) convertView.findViewById(R.id.wish_item_content)).setText(wish.wishContent);
		// wishComeTrueTime is read as epoch milliseconds and formatted in the device's default
		// time zone.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(wish.wishComeTrueTime));
		((TextView) convertView.findViewById(R.id.wish_item_time)).setText(
				context.getString(R.string.wish_item_time_format, date));
		((TextView) convertView.findViewById(R.id.wish_item_condition)).setText(conditionLabel(wish.wishConditions));
		String[] states = context.getResources().getStringArray(R.array.wish_status);
		// A status outside the array falls back to the first label, e.g. status 5 or -1 with three
		// labels shows states[0].
		int status = wish.wishStatus >= 0 && wish.wishStatus < states.length ? wish.wishStatus : 0;
		((TextView) convertView.findViewById(R.id.wish_item_status)).setText(states[status]);
		return convertView;
	}

	/** The label of a condition value (wish_condition and wish_condition_value pair by index). */
	private String conditionLabel(int value) {
		int[] values = context.getResources().getIntArray(R.array.wish_condition_value);
		String[] labels = context.getResources().getStringArray(R.array.wish_condition);
		// The loop stops at the shorter of the two arrays, and the first matching value wins if a
		// value repeats.
		for (int i = 0; i < values.length && i < labels.length; i++) {
			if (values[i] == value) {
				return labels[i];
			}
		}
		// A value with no matching entry leaves the condition text empty.
		return "";
	}
}
