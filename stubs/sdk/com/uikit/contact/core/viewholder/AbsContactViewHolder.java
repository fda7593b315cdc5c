/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import com.uikit.contact.core.item.AbsContactItem;
import com.uikit.contact.core.model.ContactDataAdapter;

/**
 * Draws one kind of row. The list makes instances with the no-argument constructor, one per row
 * view, and calls refresh each time the view shows an item.
 */
public abstract class AbsContactViewHolder<T extends AbsContactItem> {

    public abstract View inflate(LayoutInflater inflater);

    public abstract void refresh(ContactDataAdapter adapter, int position, T item);
}
