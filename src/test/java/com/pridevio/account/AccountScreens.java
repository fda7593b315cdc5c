package com.pridevio.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.UserInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import backend.Backend;
import backend.Store;
import backend.User;

/** Steps shared by the start and account screen tests. */
class AccountScreens {

	/** Runs the main looper's clock forward (delayed posts fall due). */
	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** A pupil with a phone in the backend; also logged in in the app when {@code login}. */
	static User pupil(String name, String phone, boolean login) {
		User user = Backend.get().store().addPupil(name, TestSupport.PASSWORD, phone, "五年级");
		if (login) {
			ClientApplication app = ClientApplication.getInstance();
			TestSupport.run(new com.pridevio.request.LoginTask(app, name, TestSupport.PASSWORD));
		}
		return user;
	}

	/**
	 * The SMS code the backend has sent to the phone (what the user reads off the phone), once a
	 * screen's request has reached it; null after 10 s.
	 */
	@SuppressWarnings("unchecked")
	static String smsCode(final String phone) {
		final Map<String, String[]> codes;
		try {
			Field field = Store.class.getDeclaredField("codes");
			field.setAccessible(true);
			codes = (Map<String, String[]>) field.get(Backend.get().store());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		TestSupport.idleUntil(() -> {
			synchronized (Backend.get().store()) {
				return codes.containsKey(phone);
			}
		});
		synchronized (Backend.get().store()) {
			String[] code = codes.get(phone);
			return code == null ? null : code[0];
		}
	}

	/** The user the app has stored, or null. */
	static UserInfo storedUser() {
		ClientApplication app = ClientApplication.getInstance();
		return app.getDataManager().getUserInfo(app);
	}
}
