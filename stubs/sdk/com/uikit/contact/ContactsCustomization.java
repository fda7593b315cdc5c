/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact;

import com.uikit.contact.core.item.AbsContactItem;
import com.uikit.contact.core.viewholder.AbsContactViewHolder;

import java.util.List;

/**
 * The function rows a screen puts above its contacts. A TextItem among them is drawn by the list
 * itself (as the search row); the others by a new instance of the view holder class.
 */
public interface ContactsCustomization {
    Class<? extends AbsContactViewHolder<? extends AbsContactItem>> getFuncViewHolderClass();

    List<AbsContactItem> getFuncItems();

    void onFuncItemClick(AbsContactItem item);
}
