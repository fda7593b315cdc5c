package com.pridevio.service;

import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;

/**
 * Usage statistics of the app's users: a signed-in or updated user is recorded in the app's log.
 */
public class StatisticsService {

	public static void record(UserInfo user) {
		if (user == null) {
			return;
		}
		Logger.log("statistics user: pupilId=" + user.pupilId + " userType=" + user.userType
				+ " grade=" + user.grade);
	}
}
