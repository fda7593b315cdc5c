/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.item;

/** A row showing only a text. */
public class TextItem extends AbsContactItem {

    /** Item type of text rows. */
    private static final int TYPE = -1;

    private final String text;

    public TextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getItemType() {
        return TYPE;
    }

    @Override
    public String getBelongsGroup() {
        return "?";
    }
}
