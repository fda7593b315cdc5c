/*
 * Rows of the friend request list: who asked, and either the button that accepts the request or
 * what became of it.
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
import com.pridevio.common.FriendRequstInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.ImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * A PENDING request shows the add button; PASS and REJECT show a label. The row and its add button
 * both carry the request under R.id.tag_first.
 */
public class FriendRequstAdapter extends BaseAdapter {

    /**
     * Created once from the constructor's context and reused for every row this adapter inflates.
     */
    private final LayoutInflater inflater;
    /**
     * Avatars are cached in memory, and a picture that fails to load falls back to the same
     * default drawable used for an empty headerPic.
     */
    private final DisplayImageOptions avatarOptions;
    /**
     * Never null: setData swaps a null argument for an empty list, so getCount and getView index
     * it without checks; a non-null list is kept by reference, not copied.
     */
    private List<FriendRequstInfo> items = new ArrayList<FriendRequstInfo>();
    /**
     * Null until setOnAddClickListener; it is attached to each add button only when that row is
     * bound, so a later change reaches rows bound afterwards.
     */
    private View.OnClickListener onAddClickListener;

    public FriendRequstAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnFail(R.drawable.studentself_simple).build();
    }

    public void setOnAddClickListener(View.OnClickListener listener) {
        onAddClickListener = listener;
    }

    public void setData(List<FriendRequstInfo> data) {
        // Any replacement redraws the whole list, including a switch to the empty list.
        items = data == null ? new ArrayList<FriendRequstInfo>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text, visibility and tags, so every field below is set
        // again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_friend_request, parent, false);
        }
        FriendRequstInfo info = items.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.img_head);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView status = (TextView) convertView.findViewById(R.id.tv_status);
        TextView addButton = (TextView) convertView.findViewById(R.id.btn_add);

        name.setText(info.pupilUsername);
        // An empty or null headerPic shows the local default; otherwise the URL is the download
        // prefix plus the cache file name of the key.
        if (TextUtils.isEmpty(info.headerPic)) {
            avatar.setImageResource(R.drawable.studentself_simple);
        } else {
            ImageLoader.getInstance().displayImage(
                    ServerConfig.downloadUrlPrefix + ImageCache.getFileName(info.headerPic), avatar, avatarOptions);
        }
        // Calling equals on the literal keeps a null status from throwing; a null status counts as
        // not pending.
        boolean pending = "PENDING".equals(info.status);
        addButton.setVisibility(pending ? View.VISIBLE : View.GONE);
        status.setVisibility(pending ? View.GONE : View.VISIBLE);
        // Set even while pending, when it is hidden; every status other than PASS, including
        // REJECT, null or unknown ones, gets the rejected label.
        status.setText("PASS".equals(info.status) ? "已添加" : "已拒绝");

        // Both tags are rewritten on every bind, so a recycled row or button never points at an
        // earlier request; the click listener reads the request from the button's tag.
        convertView.setTag(R.id.tag_first, info);
        addButton.setTag(R.id.tag_first, info);
        addButton.setOnClickListener(onAddClickListener);
        return convertView;
    }
}
