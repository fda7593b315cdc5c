/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uikit.contact.core.provider.ContactDataProvider;

/** The contact list of the contact screen: the kit's contacts (the friends), shown again whenever they are loaded. */
public class ContactsFragment extends CommonContactsFragment {

    private final Runnable showFriends = new Runnable() {
        @Override
        public void run() {
            showContacts(kitContacts(null));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ContactDataProvider.observe(showFriends, true);
        ContactDataProvider.reload(null);
        return view;
    }

    @Override
    public void onDestroyView() {
        ContactDataProvider.observe(showFriends, false);
        super.onDestroyView();
    }
}
