/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.util;

import android.text.TextUtils;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.uikit.contact.core.model.AbstractContact;

/** Makes list contacts. */
public final class ContactHelper {

    /** Contact type of a user (as opposed to a group). */
    private static final int TYPE_USER = 1;

    private ContactHelper() {
    }

    /** A user contact: its id is the account, its name the user's name (or else the account). */
    public static AbstractContact makeContact(final UserInfoProvider.UserInfo userInfo) {
        return new AbstractContact() {
            @Override
            public String getContactId() {
                return userInfo.getAccount();
            }

            @Override
            public int getContactType() {
                return TYPE_USER;
            }

            @Override
            public String getDisplayName() {
                String name = userInfo.getName();
                return TextUtils.isEmpty(name) ? userInfo.getAccount() : name;
            }
        };
    }
}
