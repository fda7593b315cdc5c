/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.model;

/** A contact as a list shows it. */
public abstract class AbstractContact {

    public abstract String getContactId();

    public abstract int getContactType();

    public abstract String getDisplayName();
}
