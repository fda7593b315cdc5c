/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.query;

/** What a contact search looks for: a text in the contacts' names or accounts. */
public class ContactQuery {

    public final String text;

    public ContactQuery(String text) {
        this.text = text;
    }
}
