/*
 * Finds the user behind an IM account (a pupil or a teacher), for the contact detail pages.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports 362 with getUserInfo() (pupilId holds the pupil's or the teacher's id, imUserType says
 * which), or 363 when the account is unknown or the call fails.
 */
public class ContactInfoRequest extends ApiRequest {

	private String account;
	private UserInfo userInfo;

	public ContactInfoRequest(String account) {
		super(ServerConfig.baseUrl + "/LoginServer/im/user/find.json");
		this.account = account;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accid", account);
			String result = NetworkUtils.post(this, map);
			JSONObject data = TextUtils.isEmpty(result) ? null : new JSONObject(result).optJSONObject("data");
			if (data == null || new JSONObject(result).optInt("flag", 1) != 0) {
				notifyResult(363, this);
				return;
			}
			UserInfo user = new UserInfo();
			user.pupilId = data.optInt("pupilId", -1);
			user.pupilUsername = data.optString("pupilUsername");
			user.pupilRealName = data.optString("pupilName");
			user.pupilHeaderPic = data.optString("pupilHeaderPic");
			user.school = data.optString("school");
			user.grade = data.optString("grade");
			user.alias = data.optString("alias");
			JSONObject im = data.optJSONObject("im");
			if (im != null) {
				user.account = im.optString("accid");
				user.imUserType = im.optString("userType");
			}
			userInfo = user;
			notifyResult(362, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(363, this);
		}
	}
}
