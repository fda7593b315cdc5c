package com.pridevio.request;

import android.content.Context;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Follow-up after a pupil registers: sends the new pupil's profile (names, grade, region, school)
 * to the server. Its caller ignores the outcome, so it reports nothing.
 */
public class UserInfoTask extends ApiRequest {

	private UserInfo userInfo;

	public UserInfoTask(Context context, UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public void run() {
		try {
			setUrl(ServerConfig.getInstance().getAppServletUrl(UserInfoTask.class.toString()));
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject params = new JSONObject();
			params.put("dataType", "updateUserInfo");
			params.put("pupilId", userInfo.pupilId);
			params.put("pupilName", userInfo.pupilRealName);
			params.put("nickName", userInfo.pupilNickName);
			params.put("grade", userInfo.grade);
			params.put("region", userInfo.region);
			params.put("school", userInfo.school);
			map.put("params", params.toString());
			NetworkUtils.post(this, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
