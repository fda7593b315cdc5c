/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact;

import android.content.Context;

/** Told of taps on the contacts of a contact list; each gets the contact's account. */
public interface ContactEventListener {
    void onContactClick(Context context, String account);

    void onContactLongClick(Context context, String account);

    void onAvatarClick(Context context, String account);

    void onSubItemClick(Context context, String account);
}
