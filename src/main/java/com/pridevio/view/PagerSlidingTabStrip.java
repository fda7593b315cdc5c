// The tab row above a ViewPager: one title per page, an underline under the current one.
package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs are built from the pager adapter's page titles when setViewPager is called. A tap on a tab
 * shows its page; a page change moves the underline, scrolls the tab into view and tells the
 * OnTabChangeListener the new and the previous position.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** Colours a subclass may restyle in its constructor. */
	protected int indicatorColor = 0xFF2E9BE5;
	protected int textColor = 0xFF666666;
	protected int selectedTextColor = 0xFF2E9BE5;
	protected int underlineColor = 0xFFDDDDDD;

	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int indicatorHeight;
	private final int underlineHeight;
	private int textSize;
	private int tabPadding;
	private LinearLayout.LayoutParams tabLayoutParams;

	private ViewPager pager;
	private int currentPosition = -1;
	/** Page being scrolled from and how far towards the next one, for the underline. */
	private int scrollPosition;
	private float scrollOffset;
	private OnTabChangeListener onTabChangeListener;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		tabPadding = dp(16);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics());
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				scrollPosition = position;
				scrollOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				int previous = currentPosition;
				currentPosition = position;
				updateTabStyles();
				scrollToTab(position);
				if (onTabChangeListener != null) {
					onTabChangeListener.onTabChanged(position, previous);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		currentPosition = pager.getCurrentItem();
		scrollPosition = currentPosition;
		scrollOffset = 0;
		notifyDataSetChanged();
	}

	/** Builds one tab per page from the adapter's titles. */
	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, newTabLayoutParams());
		}
		updateTabStyles();
	}

	private LinearLayout.LayoutParams newTabLayoutParams() {
		if (tabLayoutParams != null) {
			return new LinearLayout.LayoutParams(tabLayoutParams);
		}
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
		}
	}

	private void scrollToTab(int position) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		View tab = tabsContainer.getChildAt(scrollPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(scrollPosition + 1);
		if (scrollOffset > 0f && next != null) {
			left = left + scrollOffset * (next.getLeft() - left);
			right = right + scrollOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}

	/** Position of the page shown, or -1 before setViewPager. */
	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.onTabChangeListener = listener;
	}

	/** Text size of the tab titles in pixels. */
	public int getTextSize() {
		return textSize;
	}

	/** Left and right padding of every tab in pixels. */
	public void setTabPaddingLeftRight(int paddingPx) {
		this.tabPadding = paddingPx;
		updateTabStyles();
	}

	/** Layout params every tab gets, e.g. a fixed share of the width; applies to tabs made later. */
	public void setTabLayoutParams(LinearLayout.LayoutParams params) {
		this.tabLayoutParams = params;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setLayoutParams(newTabLayoutParams());
		}
	}

	public interface OnTabChangeListener {
		/** previousPosition is the page shown before, or -1 when there was none. */
		void onTabChanged(int position, int previousPosition);
	}
}
