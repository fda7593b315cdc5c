/*
 * Slides a menu panel and a content panel, both inside one LinearLayout child, within a horizontal
 * scroll view so the menu sits off-screen to the left. Measures before the first layout size both
 * panels from the screen width, layout scrolls the menu out of view, and a released drag snaps
 * fully open or closed depending on which side of half the range it stopped. menuVisible holds the
 * state used by openMenu, closeMenu and toggleMenu, and each scroll step sets the menu's alpha
 * from the position.
 */
package com.pridevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.pridevio.cuotiben.R;

/**
 * 侧滑菜单
 *
 */
public class SlidingMenu extends HorizontalScrollView {

	/**
	 * 菜单布局
	 */
	private ViewGroup menuView;
	/**
	 * 内容布局
	 */
	private ViewGroup contentView;
	/**
	 * 手机屏幕宽度
	 */
	private int screenWidth;
	/**
	 * 菜单右边预留的间距
	 */
	private int rightOffset;
	/**
	 * 菜单滚动范围
	 */
	private int scrollRange;
	/**
	 * 滚动距离阈值
	 */
	private int scrollThreshold;

	private boolean menuVisible;
	private boolean laidOut;

	/**
	 * 使用xml时可以设置自定义属性，指定菜单的偏移量
	 * @param context
	 * @param attrs
	 */
	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context,attrs,defStyleAttr);
		//获取屏幕宽度
		screenWidth = getScreenWidth(context);
		//获取xml中自定义属性
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.slidingMenuAttrs, defStyleAttr, 0);
		int n = a.getIndexCount();
		// Only attributes set in the XML are visited, so without offRightWidth rightOffset stays 0
		// and the menu spans the whole screen.
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
				case R.styleable.slidingMenuAttrs_offRightWidth:
					rightOffset = a.getDimensionPixelSize(attr, (int) TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f,
									getResources().getDisplayMetrics()));
					break;
			}
		}
		a.recycle();
	}

	/**
	 *不适用自定义属性，可以使用代码创建此对象
	 * @param context
	 */
	public SlidingMenu(Context context) {
		this(context,null,0);
	}

	/**
	 * 測量子View
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs until the first changed layout sets laidOut; e.g. screen 1080 px and offset 150 px
		// give scrollRange 930 and threshold 465.
		if (!laidOut) {
			// 结构： LinearLayout> ViewGroup + ViewGroup
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			menuView = (ViewGroup) wrapper.getChildAt(0);
			contentView = (ViewGroup) wrapper.getChildAt(1);
			scrollRange = screenWidth - rightOffset;
			scrollThreshold = scrollRange / 2;
			// 重置菜单与内容宽度
			menuView.getLayoutParams().width = scrollRange;
			contentView.getLayoutParams().width = screenWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Every changed layout hides the menu again and resets menuVisible, even if it was
			// open.
			this.scrollTo(scrollRange, 0);//左侧预留部分为菜单
			menuVisible = false;
			laidOut = true;
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// With threshold 465, release at 500 closes the menu and at 300 opens it. UP skips
			// super, so the scroll view's own fling on release does not run.
			int scrollX = getScrollX();
			// 当滚动超过阈值时，关闭菜单
			if (scrollX > scrollThreshold) {
				this.smoothScrollTo(scrollRange, 0);
				menuVisible = false;
			} else { // 否则，显示菜单
				this.smoothScrollTo(0, 0);
				menuVisible = true;
			}
			break;
		default:
			ret = super.onTouchEvent(ev);
			break;
		}
		return ret;
	}

	/**
	 * 打开菜单
	 */
	public void openMenu() {
		// The flag check skips a redundant scroll when already open.
		if (!menuVisible) {
			smoothScrollTo(0, 0);
			menuVisible = true;
		}
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu() {
		if (menuVisible) {
			smoothScrollTo(scrollRange, 0);
			menuVisible = false;
		}
	}

	/**
	 * 切换菜单状态
	 */
	public void toggleMenu() {
		if (menuVisible) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	/**
	 * 自定义动画
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 1~0：l缩放(scrollRange~0)映射而来
		float scale = l * 1.0f / scrollRange;
		// 菜单
		// 1~0.7
		float leftScale = 1.0f - 0.3f * scale;
		float rightScale = 0.8f + scale * 0.2f;
		// 0.6~1：透明度
		ViewHelper.setAlpha(menuView,0.6f +  0.4f * (1.0f - scale));
		ViewHelper.setPivotX(contentView, 0);
		ViewHelper.setPivotY(contentView, contentView.getHeight() / 2);
	}

	/**
	 * 获取屏幕宽度
	 *
	 * @param context
	 * @return
	 */
	public int getScreenWidth(Context context) {
		// Measures the default display, not this view, so panel widths assume the scroll view
		// spans the screen.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
}
