/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.item;

/** Decides which contacts a list leaves out. */
public interface ContactItemFilter {
    /** true: the item is not shown. */
    boolean filter(AbsContactItem item);
}
