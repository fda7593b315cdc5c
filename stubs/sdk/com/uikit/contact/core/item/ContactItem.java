/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.item;

import com.pridevio.common.ClassDetailInfo;
import com.pridevio.common.UserInfo;
import com.uikit.contact.core.model.AbstractContact;

/**
 * A contact row: the contact's name, and an action button when actionEnabled. The public fields
 * carry what the app attaches to the row.
 */
public class ContactItem extends AbsContactItem {

    public interface OnActionListener {
        void onAction(ContactItem item);
    }

    private final AbstractContact contact;
    private final int type;
    private OnActionListener onActionListener;

    public UserInfo userInfo;
    public ClassDetailInfo detailInfo;
    public boolean checked;
    public boolean actionEnabled;

    public ContactItem(AbstractContact contact, int type) {
        this.contact = contact;
        this.type = type;
    }

    public AbstractContact getContact() {
        return contact;
    }

    public OnActionListener getOnActionListener() {
        return onActionListener;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public String getBelongsGroup() {
        return "?";
    }
}
