/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.provider;

import com.uikit.contact.core.item.AbsContactItem;
import com.uikit.contact.core.query.ContactQuery;
import com.uikit.contact.core.query.IContactDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The kit's own contacts of the given item types. The stand-in kit keeps no contacts (no friend
 * list comes from the IM cloud here), so it provides none.
 */
public class ContactDataProvider implements IContactDataProvider {

    public ContactDataProvider(int... itemTypes) {
    }

    @Override
    public List<AbsContactItem> provide(ContactQuery query) {
        return new ArrayList<AbsContactItem>();
    }
}
