// Base row holder of the app's RecyclerView lists: keeps the context and takes the bound item.
package com.pridevio.view.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder that subclasses fill in bindData; the item is also kept so a subclass can reach the
 * last bound one.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

	protected Context context;
	protected Object data;

	public BaseViewHolder(View itemView, Context context) {
		super(itemView);
		this.context = context;
	}

	/**
	 * Records the item; subclasses call this first and then show it.
	 */
	public void bindData(Object data) {
		this.data = data;
	}
}
