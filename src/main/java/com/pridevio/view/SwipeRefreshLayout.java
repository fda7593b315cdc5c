// The app's pull-to-refresh container: pull down at the top to refresh, pull up at the end
// (or, with auto-load, scroll to the end) to load more.
package com.pridevio.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling child (a ListView or RecyclerView). A pull of at least TRIGGER_DP from the
 * top of the child, where it cannot scroll further up, reports onRefresh; a pull from its end,
 * where it cannot scroll further down, reports onLoadMore. Mode says which pulls count. A spinner
 * shows at the top while refreshing and at the bottom while loading, until the caller turns it off
 * with setRefreshing(false) / setLoading(false); no new pull starts before that.
 */
public class SwipeRefreshLayout extends FrameLayout {

	/** Which pulls the layout answers. */
	public enum Mode {
		/** Pull down at the top to refresh. */
		PULL_FROM_START,
		/** Pull up at the end to load more. */
		PULL_FROM_END,
		BOTH,
		DISABLED
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int TRIGGER_DP = 64;
	private static final int DRAG_NONE = 0;
	private static final int DRAG_DOWN = 1;
	private static final int DRAG_UP = 2;

	private final ProgressBar refreshIndicator;
	private final ProgressBar loadIndicator;
	private final int touchSlop;
	private final int triggerDistance;

	private Mode mode = Mode.PULL_FROM_START;
	private boolean autoLoadEnabled = true;
	private boolean refreshing;
	private boolean loading;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private float initialY;
	private int dragState = DRAG_NONE;

	private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			View target = getTarget();
			// Only a child that was scrolled down to its end loads by itself; a short list that
			// cannot scroll at all needs a pull.
			if (autoLoadEnabled && target != null && target.canScrollVertically(-1) && canPullUp()) {
				startLoadMore();
			}
		}
	};

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = dp(TRIGGER_DP);
		refreshIndicator = addIndicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		loadIndicator = addIndicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private ProgressBar addIndicator(int gravity) {
		ProgressBar bar = new ProgressBar(getContext());
		bar.setIndeterminate(true);
		bar.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(dp(36), dp(36), gravity);
		lp.topMargin = dp(8);
		lp.bottomMargin = dp(8);
		addView(bar, lp);
		return bar;
	}

	/** The wrapped content: the first child that is not one of the spinners. */
	private View getTarget() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != refreshIndicator && child != loadIndicator) {
				return child;
			}
		}
		return null;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** Whether reaching the end of a scrolled list loads more without a pull. On by default. */
	public void setAutoLoadEnabled(boolean enabled) {
		this.autoLoadEnabled = enabled;
	}

	/** Tints both spinners with the first of the colours. */
	public void setColorSchemeResources(int... colorResIds) {
		if (colorResIds == null || colorResIds.length == 0) {
			return;
		}
		ColorStateList tint = ColorStateList.valueOf(getResources().getColor(colorResIds[0]));
		refreshIndicator.setIndeterminateTintList(tint);
		loadIndicator.setIndeterminateTintList(tint);
	}

	/** Shows or hides the top spinner; does not call the listener. */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		showIndicator(refreshIndicator, refreshing);
	}

	/** Shows or hides the bottom spinner; does not call the listener. */
	public void setLoading(boolean loading) {
		this.loading = loading;
		showIndicator(loadIndicator, loading);
	}

	private void showIndicator(ProgressBar indicator, boolean show) {
		indicator.setVisibility(show ? VISIBLE : GONE);
		if (show) {
			bringChildToFront(indicator);
		}
	}

	private boolean canPullDown() {
		View target = getTarget();
		return isEnabled() && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && !refreshing && !loading
				&& target != null && !target.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		View target = getTarget();
		return isEnabled() && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && !refreshing && !loading
				&& target != null && !target.canScrollVertically(1);
	}

	private int startDrag(float dy) {
		if (dy > touchSlop && canPullDown()) {
			return DRAG_DOWN;
		}
		if (dy < -touchSlop && canPullUp()) {
			return DRAG_UP;
		}
		return DRAG_NONE;
	}

	private void startRefresh() {
		setRefreshing(true);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void startLoadMore() {
		setLoading(true);
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initialY = ev.getY();
				dragState = DRAG_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragState == DRAG_NONE) {
					dragState = startDrag(ev.getY() - initialY);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragState = DRAG_NONE;
				break;
		}
		return dragState != DRAG_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - initialY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when the child did not take the touch; keep the gesture to see a pull.
				initialY = ev.getY();
				dragState = DRAG_NONE;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragState == DRAG_NONE) {
					dragState = startDrag(dy);
				}
				if (dragState != DRAG_NONE) {
					// The content follows the finger at half speed, at most the trigger distance.
					View target = getTarget();
					float shift = Math.max(-triggerDistance, Math.min(triggerDistance, dy / 2));
					target.setTranslationY(dragState == DRAG_DOWN ? Math.max(0, shift) : Math.min(0, shift));
				}
				return true;
			case MotionEvent.ACTION_UP:
				int released = dragState;
				endDrag();
				if (released == DRAG_DOWN && dy >= triggerDistance) {
					startRefresh();
				} else if (released == DRAG_UP && -dy >= triggerDistance) {
					startLoadMore();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				return true;
		}
		return super.onTouchEvent(ev);
	}

	private void endDrag() {
		dragState = DRAG_NONE;
		View target = getTarget();
		if (target != null) {
			target.setTranslationY(0);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(scrollListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		super.onDetachedFromWindow();
	}
}
