/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact;

/** The contact list of the contact screen. */
public class ContactsFragment extends CommonContactsFragment {
}
