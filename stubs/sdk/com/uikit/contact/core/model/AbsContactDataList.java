/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.model;

import android.text.TextUtils;

import com.uikit.contact.core.item.AbsContactItem;
import com.uikit.contact.core.item.ContactItemFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Items of a contact list, grouped by a ContactGroupStrategy when built. */
public abstract class AbsContactDataList {

    private final ContactGroupStrategy strategy;
    private final List<AbsContactItem> items = new ArrayList<AbsContactItem>();
    private final List<String> groupKeys = new ArrayList<String>();
    private final Map<String, List<AbsContactItem>> groups = new LinkedHashMap<String, List<AbsContactItem>>();

    protected AbsContactDataList(ContactGroupStrategy strategy) {
        this.strategy = strategy;
    }

    public void add(AbsContactItem item) {
        items.add(item);
    }

    /** Sorts the items added so far into their groups, groups in order, items as added. */
    public void build() {
        groups.clear();
        for (AbsContactItem item : items) {
            String key = strategy.getGroup(item);
            if (strategy.getTitle(key) == null) {
                key = null;
            }
            List<AbsContactItem> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<AbsContactItem>();
                groups.put(key, group);
            }
            group.add(item);
        }
        groupKeys.clear();
        groupKeys.addAll(groups.keySet());
        Collections.sort(groupKeys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return strategy.getOrder(a) - strategy.getOrder(b);
            }
        });
    }

    /**
     * The rows as last built: a header title (String) before each group that has one, then its
     * items; items the filter leaves out are dropped, and so are groups left empty.
     */
    public List<Object> getRows(ContactItemFilter filter) {
        List<Object> rows = new ArrayList<Object>();
        for (String key : groupKeys) {
            List<AbsContactItem> shown = new ArrayList<AbsContactItem>();
            for (AbsContactItem item : groups.get(key)) {
                if (filter == null || !filter.filter(item)) {
                    shown.add(item);
                }
            }
            String title = strategy.getTitle(key);
            if (!shown.isEmpty() && !TextUtils.isEmpty(title)) {
                rows.add(title);
            }
            rows.addAll(shown);
        }
        return rows;
    }
}
