/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.uikit.contact.core.item.AbsContactItem;
import com.uikit.contact.core.item.ContactItem;
import com.uikit.contact.core.item.ContactItemFilter;
import com.uikit.contact.core.model.AbsContactDataList;
import com.uikit.contact.core.model.ContactDataAdapter;
import com.uikit.contact.core.model.ContactDataList;
import com.uikit.contact.core.model.ContactGroupStrategy;
import com.uikit.contact.core.provider.ContactDataProvider;
import com.uikit.contact.core.query.ContactQuery;

import java.util.List;

/**
 * A list of contacts: the screen's function rows (ContactsCustomization) above the contacts it
 * hands to showContacts, grouped as their list says. Taps on function rows go to the
 * customization, taps on contacts to the ContactEventListener.
 */
public class CommonContactsFragment extends Fragment {

    private ContactDataAdapter adapter;
    private ContactsCustomization customization;
    private ContactEventListener eventListener;
    private AbsContactDataList contacts;
    private List<AbsContactItem> funcItems;
    private ContactItemFilter itemFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ContactDataAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = adapter.getItem(position);
                if (adapter.isFuncItem(position)) {
                    if (customization != null) {
                        customization.onFuncItemClick((AbsContactItem) row);
                    }
                } else if (row instanceof ContactItem && eventListener != null) {
                    eventListener.onContactClick(getActivity(), accountOf((ContactItem) row));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = adapter.getItem(position);
                if (adapter.isFuncItem(position) || !(row instanceof ContactItem) || eventListener == null) {
                    return false;
                }
                eventListener.onContactLongClick(getActivity(), accountOf((ContactItem) row));
                return true;
            }
        });
        reload(true);
        return listView;
    }

    public void setContactEventListener(ContactEventListener listener) {
        eventListener = listener;
    }

    public void setContactsCustomization(ContactsCustomization customization) {
        this.customization = customization;
        reload(true);
    }

    /**
     * In custom mode the list shows only what the screen gives it. The stand-in kit has no
     * contacts of its own to load, so every list already is in that mode.
     */
    public void setCustomMode(boolean customMode) {
    }

    /** Shows these contacts (built here) in place of the ones before. */
    public void showContacts(AbsContactDataList contacts) {
        this.contacts = contacts;
        if (contacts != null) {
            contacts.build();
        }
        reload(false);
    }

    /** Shows the kit's contacts (the friends, loaded again) whose name or account holds the keyword. */
    public void search(final String keyword) {
        ContactDataProvider.reload(new Runnable() {
            @Override
            public void run() {
                showContacts(kitContacts(new ContactQuery(keyword)));
            }
        });
    }

    /** The kit's contacts that answer the query, as one list. */
    static ContactDataList kitContacts(ContactQuery query) {
        ContactDataList list = new ContactDataList(new ContactGroupStrategy());
        for (AbsContactItem item : new ContactDataProvider().provide(query)) {
            list.add(item);
        }
        return list;
    }

    /** Leaves out the contacts the filter excludes (null: none) from the next reload on. */
    public void setContactItemFilter(ContactItemFilter filter) {
        itemFilter = filter;
    }

    /** Draws the list again; all: also asks the customization for its function rows again. */
    public void reload(boolean all) {
        if (adapter == null) {
            return;
        }
        if (all || funcItems == null) {
            funcItems = customization == null ? null : customization.getFuncItems();
        }
        adapter.setData(funcItems, customization == null ? null : customization.getFuncViewHolderClass(),
                contacts, itemFilter);
    }

    private static String accountOf(ContactItem item) {
        return item.getContact() == null ? null : item.getContact().getContactId();
    }
}
