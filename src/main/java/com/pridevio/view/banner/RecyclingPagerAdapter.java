/*
 * Base pager adapter that turns ViewPager's instantiate and destroy calls into a ListView-style
 * getView(position, convertView, container) contract backed by a RecycleBin. Each page object is
 * the view itself. Destroyed pages go into the bin under their position and type, and
 * instantiateItem offers a recycled view to getView before adding the result to the container.
 */
package com.pridevio.view.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 重复使用 <code>{@link android.support.v4.view.ViewPager}</code>适配器
 */
public abstract class  RecyclingPagerAdapter extends PagerAdapter {
    private final RecycleBin recycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // getViewTypeCount is called during construction, before a subclass's field initializers
        // run, so an override must not depend on subclass fields.
        recycleBin.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        // Moves the tracked views to scrap before the pager rebinds its pages.
        recycleBin.moveActiveToScrap();
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final int viewType = getItemViewType(position);
        // INVALID_VIEW_TYPE skips recycling, so getView then receives null and must create its own
        // view.
        final View view = getView(position, viewType != INVALID_VIEW_TYPE
                ? recycleBin.getScrapView(position, viewType) : null, container);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        final View view = (View) object;
        container.removeView(view);
        final int viewType = getItemViewType(position);
        if(viewType != INVALID_VIEW_TYPE) {
            recycleBin.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the view itself as the page
        // key.
        return view == o;
    }

    /**
     * 视图类型的数量
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * 返回指定位置的视图类型
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Provides a view for the given position; convertView is a recycled view or null.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    static final int INVALID_VIEW_TYPE = -1;
}
