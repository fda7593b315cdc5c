package com.pridevio.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Dragging the wheel round reports the sector under the drag while moving and the same sector on
 * release, for every one of the 12 sectors, including both halves of the one across the ±180°
 * seam.
 */
@RunWith(RobolectricTestRunner.class)
public class PostWheelViewTest {

	private static final int SIZE = 400;
	private static final float CENTRE = SIZE / 2f;
	/** On the ring, which lies between a third and a half of the width from the centre. */
	private static final float RADIUS = SIZE * 0.42f;

	private final List<Integer> previews = new ArrayList<Integer>();
	private final List<Integer> selections = new ArrayList<Integer>();

	@Test
	public void reportsTheSectorUnderTheDragAndAtRelease() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PostWheelView wheel = new PostWheelView(activity);
		wheel.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
		wheel.layout(0, 0, SIZE, SIZE);
		wheel.setListener(new PostWheelView.SectorListener() {
			@Override
			public void onSectorSelected(int sector) {
				selections.add(sector);
			}

			@Override
			public void onSectorPreview(int sector) {
				previews.add(sector);
			}
		});

		// Sector i sits where the wheel is turned by -i * 30 degrees; sector 6 straddles the seam
		// and is tried 0.1 rad either side of it.
		double step = Math.PI / 6;
		for (int i = 0; i < 12; i++) {
			int expected = (12 - i + 3) % 12;
			if (i == 6) {
				assertSector(wheel, Math.PI - 0.1, expected);
				assertSector(wheel, -Math.PI + 0.1, expected);
			} else {
				assertSector(wheel, normalise(-i * step), expected);
			}
		}
	}

	/** Presses the top of the ring, drags until the wheel is turned by wheelAngle, releases. */
	private void assertSector(PostWheelView wheel, double wheelAngle, int expected) {
		previews.clear();
		selections.clear();
		// A press turns the wheel so its top is under the finger; a finger at angle a (screen
		// radians) leaves the wheel turned by a + 1.57.
		double finger = wheelAngle - 1.57;
		long down = SystemClock.uptimeMillis();
		send(wheel, down, MotionEvent.ACTION_DOWN, -Math.PI / 2);
		send(wheel, down, MotionEvent.ACTION_MOVE, finger);
		send(wheel, down, MotionEvent.ACTION_UP, finger);
		String at = "wheel angle " + wheelAngle;
		assertEquals(at, expected, (int) previews.get(previews.size() - 1));
		assertEquals(at, 1, selections.size());
		assertEquals(at, expected, (int) selections.get(0));
	}

	private static void send(PostWheelView wheel, long downTime, int action, double angle) {
		float x = (float) (CENTRE + RADIUS * Math.cos(angle));
		float y = (float) (CENTRE + RADIUS * Math.sin(angle));
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		wheel.dispatchTouchEvent(event);
		event.recycle();
	}

	private static double normalise(double angle) {
		while (angle <= -Math.PI) {
			angle += 2 * Math.PI;
		}
		while (angle > Math.PI) {
			angle -= 2 * Math.PI;
		}
		return angle;
	}
}
