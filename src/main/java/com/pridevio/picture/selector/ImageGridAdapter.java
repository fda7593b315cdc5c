/*
 * The picker's grid (ImageGridActivity): one cell per picture with a check mark; a tap picks or
 * unpicks the picture.
 */
package com.pridevio.picture.selector;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridevio.cuotiben.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Items are picture paths; a path that is not absolute is taken inside the folder given to the
 * constructor. Picked paths are kept in selectedItems in the order they were picked. With those
 * already in PictureSelectorState, at most 9 can be picked.
 */
public class ImageGridAdapter extends BaseAdapter {

	/** How many pictures a wish can hold. */
	private static final int MAX_PICTURES = 9;

	/** The picked paths, in the order they were picked. */
	public List<String> selectedItems = new LinkedList<String>();

	private final Context context;
	private final LayoutInflater inflater;
	private final List<String> items;
	private final int layoutId;
	private final String dir;
	private boolean multipleChoice = true;
	private List<ImageFloder> folders = new ArrayList<ImageFloder>();

	public ImageGridAdapter(Context context, List<String> items, int layoutId, String dir) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items == null ? new ArrayList<String>() : items;
		this.layoutId = layoutId;
		this.dir = dir;
	}

	/** With false, picking a picture unpicks the one picked before. */
	public void setMultipleChoice(boolean multipleChoice) {
		this.multipleChoice = multipleChoice;
	}

	/** The folders the pictures come from. */
	public void setFolders(List<ImageFloder> folders) {
		this.folders = folders;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		String item = items.get(position);
		if (dir == null || item.startsWith(File.separator)) {
			return item;
		}
		return dir + File.separator + item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
		}
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image_grid_image);
		final ImageView checkView = (ImageView) convertView.findViewById(R.id.item_image_grid_check);
		final String path = getItem(position);
		ImageSelector.getInstance().loadImage(path, imageView);
		showChecked(imageView, checkView, selectedItems.contains(path));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItems.remove(path)) {
					showChecked(imageView, checkView, false);
					return;
				}
				if (!multipleChoice) {
					selectedItems.clear();
				} else if (selectedItems.size() + PictureSelectorState.selectedPaths.size() >= MAX_PICTURES) {
					Toast.makeText(context, "最多选择9张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				selectedItems.add(path);
				if (multipleChoice) {
					showChecked(imageView, checkView, true);
				} else {
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	private void showChecked(ImageView imageView, ImageView checkView, boolean checked) {
		checkView.setImageResource(checked ? R.drawable.picture_selected : R.drawable.picture_unselected);
		if (checked) {
			imageView.setColorFilter(Color.parseColor("#77000000"));
		} else {
			imageView.clearColorFilter();
		}
	}
}
