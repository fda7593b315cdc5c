/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.model;

/** A contact list to fill and hand to CommonContactsFragment.showContacts. */
public class ContactDataList extends AbsContactDataList {

    public ContactDataList(ContactGroupStrategy strategy) {
        super(strategy);
    }
}
