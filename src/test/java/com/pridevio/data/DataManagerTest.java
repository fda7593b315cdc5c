/*
 * Checks that DataManager keeps one current user. The latest saveUserInfo replaces the earlier
 * one, the three-argument save with false also replaces the stored fields, and after
 * clearLoginInfo getUserInfo returns null.
 */
package com.pridevio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.UserInfo;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	/**
	 * Puts the same name in both the pupil and parent usernames, so the asserted name does not
	 * depend on which one the stored user is read back from.
	 */
	private UserInfo user(int type, int id, String name) {
		UserInfo info = new UserInfo();
		info.userType = type;
		info.pupilId = id;
		info.pupilUsername = name;
		info.parentUsername = name;
		return info;
	}

	@Test
	public void theLastSavedUserIsTheLoggedInOneUntilLogout() {
		ClientApplication app = ClientApplication.getInstance();
		DataManager data = app.getDataManager();
		data.saveUserInfo(app, user(1, 7, "a"));
		data.saveUserInfo(app, user(1, 8, "b"));
		assertEquals("b", data.getUserInfo(app).pupilUsername);

		UserInfo changed = user(1, 8, "b");
		changed.grade = "二年级";
		data.saveUserInfo(app, changed, false);
		assertEquals("二年级", data.getUserInfo(app).grade);

		data.clearLoginInfo(app);
		assertNull(data.getUserInfo(app));
	}
}
