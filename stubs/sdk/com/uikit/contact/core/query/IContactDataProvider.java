/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.query;

import com.uikit.contact.core.item.AbsContactItem;

import java.util.List;

/** A source of contact rows. */
public interface IContactDataProvider {
    List<AbsContactItem> provide(ContactQuery query);
}
