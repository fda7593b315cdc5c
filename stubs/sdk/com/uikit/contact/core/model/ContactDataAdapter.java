/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uikit.contact.core.item.AbsContactItem;
import com.uikit.contact.core.item.ContactItem;
import com.uikit.contact.core.item.ContactItemFilter;
import com.uikit.contact.core.item.TextItem;
import com.uikit.contact.core.viewholder.AbsContactViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a contact list: the function rows first, then the contacts' group headers and items.
 * Function rows are drawn by the screen's view holder (a TextItem among them as a search row);
 * the others are made here in code.
 */
public class ContactDataAdapter extends BaseAdapter {

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_TEXT = 1;
    private static final int VIEW_CONTACT = 2;
    private static final int VIEW_FUNC = 3;

    private final Context context;
    private final List<Object> rows = new ArrayList<Object>();
    private int funcCount;
    private Class<? extends AbsContactViewHolder<? extends AbsContactItem>> funcHolderClass;

    public ContactDataAdapter(Context context) {
        this.context = context;
    }

    /** Any argument may be null. */
    public void setData(List<AbsContactItem> funcItems,
                        Class<? extends AbsContactViewHolder<? extends AbsContactItem>> funcHolderClass,
                        AbsContactDataList contacts, ContactItemFilter filter) {
        rows.clear();
        if (funcItems != null) {
            rows.addAll(funcItems);
        }
        funcCount = rows.size();
        this.funcHolderClass = funcHolderClass;
        if (contacts != null) {
            rows.addAll(contacts.getRows(filter));
        }
        notifyDataSetChanged();
    }

    public boolean isFuncItem(int position) {
        return position < funcCount;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof String) {
            return VIEW_HEADER;
        } else if (row instanceof TextItem) {
            return VIEW_TEXT;
        } else if (row instanceof ContactItem) {
            return VIEW_CONTACT;
        }
        return isFuncItem(position) ? VIEW_FUNC : VIEW_TEXT;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != VIEW_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        switch (getItemViewType(position)) {
            case VIEW_FUNC:
                return funcView(position, (AbsContactItem) row, convertView);
            case VIEW_CONTACT:
                return contactView((ContactItem) row, convertView);
            case VIEW_HEADER:
                TextView header = textView(convertView, 12, 4);
                header.setBackgroundColor(0xFFEEEEEE);
                header.setText((String) row);
                return header;
            default:
                TextView text = textView(convertView, 16, 12);
                String value = row instanceof TextItem ? ((TextItem) row).getText() : "";
                // A text row among the function rows is the search row.
                text.setText(isFuncItem(position) && TextUtils.isEmpty(value) ? "搜索" : value);
                return text;
        }
    }

    @SuppressWarnings("unchecked")
    private View funcView(int position, AbsContactItem item, View convertView) {
        AbsContactViewHolder<AbsContactItem> holder;
        View view = convertView;
        if (view == null) {
            try {
                holder = (AbsContactViewHolder<AbsContactItem>) funcHolderClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot make " + funcHolderClass, e);
            }
            view = holder.inflate(LayoutInflater.from(context));
            view.setTag(holder);
        } else {
            holder = (AbsContactViewHolder<AbsContactItem>) view.getTag();
        }
        holder.refresh(this, position, item);
        return view;
    }

    private View contactView(final ContactItem item, View convertView) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int padding = dp(12);
            row.setPadding(padding, padding, padding, padding);
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.BLACK);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button action = new Button(context);
            action.setText("添加");
            // Keeps the row itself clickable.
            action.setFocusable(false);
            row.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView name = (TextView) row.getChildAt(0);
        Button action = (Button) row.getChildAt(1);
        name.setText(item.getContact() == null ? "" : item.getContact().getDisplayName());
        action.setVisibility(item.actionEnabled ? View.VISIBLE : View.GONE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getOnActionListener() != null) {
                    item.getOnActionListener().onAction(item);
                }
            }
        });
        return row;
    }

    private TextView textView(View convertView, int textSizeSp, int paddingDp) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            view.setTextColor(Color.DKGRAY);
            int padding = dp(paddingDp);
            view.setPadding(dp(12), padding, dp(12), padding);
        }
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
