/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.model;

import com.uikit.contact.core.item.AbsContactItem;

import java.util.HashMap;
import java.util.Map;

/**
 * How a contact list is grouped: each group has a key, an order (lower first) and a title (an
 * empty title shows no header). Subclasses add their groups in their constructor.
 */
public class ContactGroupStrategy {

    private final Map<String, Integer> orders = new HashMap<String, Integer>();
    private final Map<String, String> titles = new HashMap<String, String>();
    private int defaultOrder;

    protected void add(String key, int order, String title) {
        orders.put(key, order);
        titles.put(key, title);
    }

    /** The order of items whose group key was not added; they are listed with no header. */
    protected void setDefaultOrder(int order) {
        defaultOrder = order;
    }

    /** The key of the item's group; by default the group the item says it belongs to. */
    public String getGroup(AbsContactItem item) {
        return item.getBelongsGroup();
    }

    int getOrder(String key) {
        Integer order = key == null ? null : orders.get(key);
        return order == null ? defaultOrder : order;
    }

    String getTitle(String key) {
        return key == null ? null : titles.get(key);
    }
}
