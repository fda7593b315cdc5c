/*
 * One-row grid of the avatars of the pupils who joined a public class, ended by a cell with their
 * total number.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.ContactUserItem;
import com.pridevio.common.ServerConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.ImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Once setTotalCount has been given a positive number, the last cell shows that total. It counts
 * as an item: removeItem(getCount() - 1) takes it away (the screen does so when every avatar fits),
 * other positions remove avatars.
 */
public class PupilGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Memory-cached avatars with the default drawable shown when loading fails.
     */
    private final DisplayImageOptions avatarOptions;
    private final List<ContactUserItem> items = new ArrayList<ContactUserItem>();
    /**
     * Zero or negative hides the total cell; it is the number shown, not the size of items.
     */
    private int totalCount;

    public PupilGridAdapter(Context context) {
        this.context = context;
        avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnFail(R.drawable.studentself_simple).build();
    }

    /**
     * Neither this nor addItem calls notifyDataSetChanged, so the caller must do so to redraw.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void addItem(ContactUserItem item) {
        items.add(item);
    }

    /**
     * The position equal to items.size() is the total cell, removed by zeroing totalCount: with 3
     * avatars and a total of 10 there are 4 cells, and removeItem(3) leaves 3. Any position
     * outside 0..items.size() is ignored, and nothing here redraws.
     */
    public void removeItem(int position) {
        if (position == items.size()) {
            totalCount = 0;
        } else if (position >= 0 && position < items.size()) {
            items.remove(position);
        }
    }

    private boolean isTotalCell(int position) {
        // Only reachable with totalCount positive, since getCount leaves this position out
        // otherwise.
        return position == items.size();
    }

    @Override
    public int getCount() {
        return items.size() + (totalCount > 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The total cell yields an Integer and the others a ContactUserItem, so callers must check
        // the type.
        return isTotalCell(position) ? Integer.valueOf(totalCount) : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_public_class_stu_head, parent, false);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_stu_head);
        TextView total = (TextView) convertView.findViewById(R.id.tv_stu_total);
        // One layout serves both cell kinds; both views' visibility is set every time because a
        // recycled cell may have been the other kind.
        if (isTotalCell(position)) {
            avatar.setVisibility(View.GONE);
            total.setVisibility(View.VISIBLE);
            total.setText(totalCount + "人");
        } else {
            total.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            // An empty or null key shows the default avatar; otherwise the prefix plus the cache
            // file name forms the URL.
            String key = items.get(position).getHeaderUrl();
            if (TextUtils.isEmpty(key)) {
                avatar.setImageResource(R.drawable.studentself_simple);
            } else {
                ImageLoader.getInstance().displayImage(ServerConfig.downloadUrlPrefix + ImageCache.getFileName(key),
                        avatar, avatarOptions);
            }
        }
        return convertView;
    }
}
