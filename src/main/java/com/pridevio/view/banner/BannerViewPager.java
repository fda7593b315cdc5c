/*
 * Hosts the banner pages and can advance them on a timer. setAdapter accepts only a
 * BannerPagerAdapter, whose real page count scrollToNext reads, so setAdapter must be called
 * before startAutoScroll. Auto-scroll runs as a chain of WHAT_SCROLL messages on a static handler
 * that holds the pager weakly; each message moves one page forward and queues the next after delay
 * milliseconds. Detaching from the window clears the queued message, and reattaching resumes the
 * chain once startAutoScroll has been called.
 */
package com.pridevio.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

/**
 * 广告条控件用<code>{@link android.support.v4.view.ViewPager}</code>
 */
public class BannerViewPager extends ViewPager {
    private AutoScrollHandler scrollHandler = new AutoScrollHandler(this);
    private BannerPagerAdapter adapter;
    private int delay = DEFAULT_DELAY;
    private boolean autoScrolling;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 解决外面滚动冲突问题
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks the ancestors not to take this gesture, so a scrolling parent does not capture
        // horizontal swipes meant for the banner.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if(!(adapter instanceof BannerPagerAdapter)) {
            throw new RuntimeException(ERROR_INVALID_ADAPTER);
        }
        this.adapter = (BannerPagerAdapter) adapter;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        // Clearing first keeps a single message chain alive when this is called more than once.
        // The immediate message advances one page at once and then schedules the following steps.
        scrollHandler.removeMessages(WHAT_SCROLL);
        scrollHandler.sendEmptyMessage(WHAT_SCROLL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // autoScrolling is only ever set to true in this class, so once started the loop resumes
        // on every reattach.
        if(autoScrolling) {
            scheduleNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        scrollHandler.removeMessages(WHAT_SCROLL);
        super.onDetachedFromWindow();
    }

    public void setDelay(int delay) {
        // The delay is read only when the next message is queued, so a change takes effect from
        // the following step.
        this.delay = delay;
    }

    private void scrollToNext() {
        // With one image or none the current item stays put, while the timer keeps rescheduling
        // itself.
        if(adapter.getRealCount() > 1) {
            setCurrentItem(getCurrentItem() + 1);
        }
    }

    private void scheduleNext() {
        scrollHandler.removeMessages(WHAT_SCROLL);
        scrollHandler.sendEmptyMessageDelayed(WHAT_SCROLL, delay);
    }

    /**
     * 自动播放的hander
     */
    private static class AutoScrollHandler extends Handler {
        /**
         * The weak reference keeps a pending message from holding the pager in memory after the
         * view is discarded.
         */
        private final WeakReference<BannerViewPager> pagerRef;

        private AutoScrollHandler(BannerViewPager pager) {
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case WHAT_SCROLL:
                    BannerViewPager pager = pagerRef.get();
                    if(pager != null) {
                        // Each message advances one page and queues the next one, so the loop runs
                        // for as long as the pager is attached and reachable.
                        pager.scrollToNext();
                        pager.scheduleNext();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static final int WHAT_SCROLL = 0;
    public static final int DEFAULT_DELAY = 5000;
    public static final String ERROR_INVALID_ADAPTER = "view pager adapter should be BannerPagerAdapter";
}
