/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.model;

import com.uikit.contact.core.item.AbsContactItem;
import com.uikit.contact.core.item.ContactItemFilter;
import com.uikit.contact.core.query.ContactQuery;
import com.uikit.contact.core.query.IContactDataProvider;

/** Fills a contact list from a provider, leaving out what the filter (may be null) excludes. */
public class ContactDataTask {

    public interface Callback {
        void onLoadProgress(ContactDataTask task, AbsContactDataList datas, boolean partial, int index);

        boolean shouldCancel(ContactDataTask task);
    }

    private final ContactQuery query;
    private final IContactDataProvider provider;
    private final ContactItemFilter filter;
    private Callback callback;

    public ContactDataTask(ContactQuery query, IContactDataProvider provider, ContactItemFilter filter) {
        this.query = query;
        this.provider = provider;
        this.filter = filter;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Loads in one go and reports the built list once (not partial). */
    public void run(AbsContactDataList datas) {
        if (callback != null && callback.shouldCancel(this)) {
            return;
        }
        for (AbsContactItem item : provider.provide(query)) {
            if (filter == null || !filter.filter(item)) {
                datas.add(item);
            }
        }
        datas.build();
        if (callback != null) {
            callback.onLoadProgress(this, datas, false, 0);
        }
    }
}
