/*
 * Keeps detached page views in per-view-type piles keyed by the adapter position they last showed,
 * so a pager adapter can hand one back instead of building a new view. setViewTypeCount must run
 * first because it creates the piles that every other method reads. A lookup prefers the view last
 * used at the same position and otherwise takes any view of that type. moveActiveToScrap files the
 * tracked active views into the piles and then trims each pile to the number of active slots.
 */
package com.pridevio.view.banner;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

/**
 * 回收站,重复利用最近的view
 */
public class RecycleBin {

    /**
     * One SparseArray per view type: the array index is the type, each key a position and each
     * value the view last shown there.
     */
    private SparseArray<View>[] scrapViews;
    private int viewTypeCount;
    /**
     * Alias for pile 0, used directly when there is only one view type.
     */
    private SparseArray<View> currentScrapViews;
    /**
     * Both arrays start empty; moveActiveToScrap reads them, and the length of activeViews caps
     * each pile in pruneScrapViews.
     */
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];

    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        //noinspection unchecked
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        currentScrapViews = scrapViews[0];
        this.scrapViews = scrapViews;
    }

    protected boolean shouldRecycleViewType(int viewType) {
        // Negative types such as AdapterView.ITEM_VIEW_TYPE_IGNORE are never put in a pile.
        return viewType >= 0;
    }

    View getScrapView(int position, int type) {
        if (viewTypeCount == 1) {
            return retrieveFromScrap(currentScrapViews, position);
        } else if (type >= 0 && type < scrapViews.length) {
            return retrieveFromScrap(scrapViews[type], position);
        }
        return null;
    }

    void addScrapView(View scrap, int position, int viewType) {
        if (viewTypeCount == 1) {
            currentScrapViews.put(position, scrap);
        } else {
            // viewType must lie in 0 to viewTypeCount - 1 here, or the array access throws.
            scrapViews[viewType].put(position, scrap);
        }

        // Clearing the accessibility delegate (API 14 and up) keeps a reused view from carrying a
        // delegate set for its earlier item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scrap.setAccessibilityDelegate(null);
        }
    }

    void moveActiveToScrap() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewTypes = this.activeViewTypes;
        final boolean multipleScraps = viewTypeCount > 1;
        SparseArray<View> scrapViews = currentScrapViews;
        final int count = activeViews.length;
        // Each non-null slot is emptied and marked as ignored before its view is filed, so a
        // second call finds nothing left to move.
        for (int i = count - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                int whichScrap = activeViewTypes[i];
                activeViews[i] = null;
                activeViewTypes[i] = AdapterView.ITEM_VIEW_TYPE_IGNORE;
                if (shouldRecycleViewType(whichScrap)) {
                    if (multipleScraps) {
                        scrapViews = this.scrapViews[whichScrap];
                    }
                    scrapViews.put(i, victim);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        victim.setAccessibilityDelegate(null);
                    }
                }
            }
        }
        pruneScrapViews();
    }

    private void pruneScrapViews() {
        final int maxViews = activeViews.length;
        final int viewTypeCount = this.viewTypeCount;
        final SparseArray<View>[] scrapViews = this.scrapViews;
        for (int i = 0; i < viewTypeCount; i++) {
            final SparseArray<View> scrapPile = scrapViews[i];
            int size = scrapPile.size();
            // extras is how many entries exceed the cap. Entries are removed from the highest key
            // down, so a cap of 2 with keys 1, 4 and 9 removes only 9.
            final int extras = size - maxViews;
            size--;
            for (int j = 0; j < extras; j++) {
                scrapPile.remove(scrapPile.keyAt(size--));
            }
        }
    }

    static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
        int size = scrapViews.size();
        if (size > 0) {
            // SparseArray keeps its keys sorted, so when no key matches, the last index gives the
            // view from the highest stored position. With keys 2, 5 and 7, position 5 returns the
            // view stored at 5 and position 3 returns the one at 7.
            for (int i = 0; i < size; i++) {
                int fromPosition = scrapViews.keyAt(i);
                View view = scrapViews.get(fromPosition);
                if (fromPosition == position) {
                    scrapViews.remove(fromPosition);
                    return view;
                }
            }
            int index = size - 1;
            View r = scrapViews.valueAt(index);
            scrapViews.remove(scrapViews.keyAt(index));
            return r;
        } else {
            return null;
        }
    }
}
