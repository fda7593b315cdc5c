package com.pridevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.LoginTask;
import com.pridevio.request.TaskListener;
import com.pridevio.request.ThreadPoolManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import backend.Backend;

/**
 * Shared steps of the tests: the backend replacement, running a request as the app does, and a
 * logged-in pupil.
 */
public class TestSupport {

	public static final String PASSWORD = "secret1";

	/**
	 * Starts the backend replacement (once per run) and clears its state, and drops the session
	 * store's in-memory copies (Robolectric clears the stored preferences, not static objects).
	 */
	public static void startBackend() {
		Backend.start();
		endEarlierRequests();
		Backend.get().reset();
		SubjectManager.initialize();
	}

	/**
	 * Stops the requests an earlier test left running, waits (at most 10 s) for the app's other
	 * threads of that test (a screen's worker thread, a loader) and drops the replies they posted
	 * to the main thread, so they do not reach that test's screens, or act on its session, in this
	 * one.
	 */
	private static void endEarlierRequests() {
		try {
			Field field = ThreadPoolManager.class.getDeclaredField("executor");
			field.setAccessible(true);
			ExecutorService executor = (ExecutorService) field.get(ThreadPoolManager.getInstance());
			executor.shutdownNow();
			executor.awaitTermination(10, TimeUnit.SECONDS);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		long end = System.currentTimeMillis() + 10000;
		while (runsAppCodeElsewhere() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
	}

	private static boolean runsAppCodeElsewhere() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.pridevio.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the request on the app's pool and returns its first result code, or -1 after 10 s. */
	public static int run(ApiRequest request) {
		List<Integer> codes = runAll(request, 1);
		return codes.isEmpty() ? -1 : codes.get(0);
	}

	/** Runs the request and collects result codes until {@code count} arrived or 10 s passed. */
	public static List<Integer> runAll(ApiRequest request, int count) {
		final List<Integer> codes = new ArrayList<Integer>();
		request.setListener(new TaskListener() {
			@Override
			public void onResult(int event, ApiRequest r) {
				codes.add(event);
			}
		});
		ThreadPoolManager.getInstance().execute(request);
		idleUntil(codes, count);
		return codes;
	}

	/** Lets the main looper run until the list holds {@code count} entries or 10 s passed. */
	public static void idleUntil(List<?> list, int count) {
		idleUntil(() -> list.size() >= count);
	}

	/** Lets the main looper run until the condition holds or 10 s passed; returns whether it holds. */
	public static boolean idleUntil(BooleanSupplier condition) {
		return idleUntil(condition, 10000);
	}

	/** Lets the main looper run until the condition holds or the time passed; returns whether it holds. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** Waits for the next screen the activity starts and takes it off the list; null after 10 s. */
	public static Intent nextStarted(Activity activity) {
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The class name of the screen an intent opens, or null for no intent. */
	public static String target(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Seeds a pupil in the backend, logs in through LoginTask and returns the saved user. */
	public static UserInfo loginPupil(String name) {
		Backend.get().store().addPupil(name, PASSWORD, "", "五年级");
		ClientApplication app = ClientApplication.getInstance();
		run(new LoginTask(app, name, PASSWORD));
		return app.getDataManager().getUserInfo(app);
	}
}
