package com.pridevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.cuotiben.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; the normal test run skips it): runs the app under Robolectric, its host.
 * It starts the backend replacement, launches the manifest's launcher activity in the
 * ClientApplication, and lets the main looper and its clock run so the app goes where it goes.
 * Each screen reached is printed (its visible texts) and drawn to target/screens/NN_Screen.png.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	/** Simulated time a screen may stay without starting another before the run ends. */
	private static final long QUIET_MILLIS = 20000;
	private static final long STEP_MILLIS = 100;

	@Test
	public void run() throws Exception {
		TestSupport.startBackend();
		ClientApplication app = ClientApplication.getInstance();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			throw new IllegalStateException("the manifest names no launcher activity");
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		System.out.println("Application: " + app.getClass().getName() + ", launcher: " + launch.getComponent().getClassName());

		Intent next = launch;
		for (int screen = 1; next != null; screen++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			show(activity, screen, dir);
			next = waitForNextScreen(activity);
			// A first-time user taps through the guide (下一步 … 进入错题会).
			View guideButton = shownGuideButton(activity.getWindow().getDecorView());
			while (next == null && guideButton != null) {
				guideButton.performClick();
				drawFrames(activity.getWindow().getDecorView());
				next = waitForNextScreen(activity);
				if (next == null) {
					show(activity, ++screen, dir);
					guideButton = shownGuideButton(activity.getWindow().getDecorView());
				}
			}
		}
		System.out.println("No further screen is started; the start ends here.");
	}

	/** Runs the looper and its clock until the screen starts another one (null after a quiet spell). */
	private static Intent waitForNextScreen(Activity activity) throws InterruptedException {
		for (long waited = 0; waited < QUIET_MILLIS; waited += STEP_MILLIS) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
			Thread.sleep(5);
		}
		return null;
	}

	/** Prints the screen's visible texts (on screen, e.g. not a pager's next page) and writes its picture. */
	private static void show(Activity activity, int number, File dir) throws IOException {
		String name = activity.getClass().getSimpleName();
		System.out.println("== Screen " + number + ": " + activity.getClass().getName());
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		int width = decor.getWidth();
		int height = decor.getHeight();
		if (width == 0 || height == 0) {
			width = activity.getResources().getDisplayMetrics().widthPixels;
			height = activity.getResources().getDisplayMetrics().heightPixels;
			decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(dir, String.format("%02d_%s.png", number, name));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("   picture: " + file.getPath());
	}

	/** Draws a second of frames as the display does, so that a scroll (the guide's pager) moves on. */
	private static void drawFrames(View decor) {
		Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (long drawn = 0; drawn < 1000; drawn += STEP_MILLIS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
			decor.draw(frame);
		}
	}

	/** The guide's button on the page that is on screen, or null. */
	private static View shownGuideButton(View view) {
		if (view.getId() == R.id.btn_guide_next && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = shownGuideButton(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				System.out.println("   [" + view.getClass().getSimpleName() + "] " + text.toString().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
