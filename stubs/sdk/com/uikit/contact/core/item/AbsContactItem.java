/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.item;

/** One row of a contact list. */
public abstract class AbsContactItem {

    public abstract int getItemType();

    /** The key of the group the row is listed under (see ContactGroupStrategy). */
    public abstract String getBelongsGroup();
}
