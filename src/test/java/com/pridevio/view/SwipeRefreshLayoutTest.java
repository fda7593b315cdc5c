/*
 * Puts a two-row ListView inside a SwipeRefreshLayout laid out at 480×800 and sends vertical drags
 * down the centre column, counting onRefresh and onLoadMore calls. Each drag is one gesture: a
 * down, a move halfway, a move to the end and an up, all sharing one down time.
 */
package com.pridevio.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A pull down at the top of the list reports onRefresh, a pull up at its end onLoadMore, each
 * only in the modes that allow it.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {

	/**
	 * Rebuilt in setUp, so no mode or refreshing state carries over between tests.
	 */
	private SwipeRefreshLayout layout;
	/**
	 * Number of onRefresh calls so far.
	 */
	private int refreshes;
	/**
	 * Number of onLoadMore calls so far.
	 */
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new SwipeRefreshLayout(activity);
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[]{"第一题", "第二题"}));
		layout.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activity.setContentView(layout);
		// Lets the setContentView attach finish before the layout is measured and placed by hand.
		shadowOf(Looper.getMainLooper()).idle();
		// A fixed 480×800 size makes the drag coordinates below land inside the layout.
		layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 480, 800);
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		layout.setOnLoadMoreListener(new SwipeRefreshLayout.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loads++;
			}
		});
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() {
		layout.setMode(SwipeRefreshLayout.Mode.BOTH);
		// A 300 px pull downwards from near the top counts as a refresh.
		drag(100, 400);
		assertEquals(1, refreshes);
		assertEquals(0, loads);

		// Clears the refreshing state left by the first drag before trying the pull up.
		layout.setRefreshing(false);
		// A 300 px pull upwards; both rows fit on the screen, so the list is at its end.
		drag(500, 200);
		assertEquals(1, refreshes);
		assertEquals(1, loads);
	}

	@Test
	public void pullsOutsideTheModeOrTooShortReportNothing() {
		// PULL_FROM_START allows only the downward pull, so the upward drag must report nothing.
		layout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		drag(500, 200);
		// Only 30 px down, too short to start a refresh.
		drag(100, 130);
		assertEquals(0, refreshes);
		assertEquals(0, loads);
	}

	private void drag(float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		send(down, MotionEvent.ACTION_DOWN, fromY);
		// The midpoint move gives the layout a step in between, as a real finger would.
		send(down, MotionEvent.ACTION_MOVE, (fromY + toY) / 2);
		send(down, MotionEvent.ACTION_MOVE, toY);
		send(down, MotionEvent.ACTION_UP, toY);
	}

	private void send(long downTime, int action, float y) {
		// x 240 is the horizontal centre of the 480 px wide layout.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 240, y, 0);
		layout.dispatchTouchEvent(event);
		event.recycle();
	}
}
