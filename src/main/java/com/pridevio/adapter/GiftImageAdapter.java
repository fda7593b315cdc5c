/*
 * Pictures of the five gifts (milk, juice, biscuit, chocolate, mystical box) for the rules gallery
 * (GiftAndWishRuleActivity); their order is that of the arrays gift_name, how_to_get and
 * get_gift_method.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;

public class GiftImageAdapter extends BaseAdapter {

	private static final int[] IMAGES = {R.drawable.gift_rule_milk, R.drawable.gift_rule_juice,
			R.drawable.gift_rule_biscuit, R.drawable.gift_rule_chocolate, R.drawable.gift_rule_mystical};

	private final Context context;

	public GiftImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return IMAGES.length;
	}

	@Override
	public Integer getItem(int position) {
		return IMAGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(context);
			int size = CommonUtils.dip2px(120);
			view.setLayoutParams(new Gallery.LayoutParams(size, size));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		view.setImageResource(IMAGES[position]);
		return view;
	}
}
