/*
 * Rows of the secret list (SecretActivity): who sent it to whom, when it opens, and whether it can
 * be read yet. Each row carries its SecretInfo as its tag.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.common.SecretInfo;
import com.pridevio.cuotiben.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SecretAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Kept by reference with no setter: a null list gives zero rows, and changes show only after
	 * the caller calls notifyDataSetChanged.
	 */
	private final List<SecretInfo> secrets;

	public SecretAdapter(Context context, List<SecretInfo> secrets) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.secrets = secrets;
	}

	@Override
	public int getCount() {
		return secrets == null ? 0 : secrets.size();
	}

	@Override
	public SecretInfo getItem(int position) {
		return secrets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.secret_item, parent, false);
		}
		SecretInfo secret = getItem(position);
		// Rewritten on every bind so a recycled row carries the secret it now shows.
		convertView.setTag(secret);
		((TextView) convertView.findViewById(R.id.secret_item_people)).setText(
				context.getString(R.string.secret_people_format, secret.secretFrom, secret.secretTo));
		// showTime is read as epoch milliseconds and formatted in the device's default time zone;
		// a new formatter is made for each row.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(secret.showTime));
		((TextView) convertView.findViewById(R.id.secret_item_time)).setText(
				context.getString(R.string.secret_show_time_format, time));
		((TextView) convertView.findViewById(R.id.secret_item_state)).setText(
				secret.readable ? R.string.secret_readable : R.string.secret_locked);
		return convertView;
	}
}
