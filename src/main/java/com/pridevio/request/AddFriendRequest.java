/*
 * Changes a friendship of the signed-in pupil: asks someone to be a friend, accepts someone's
 * request, or ends a friendship (also with a teacher).
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Type 1, the four-argument form: send a friend request (342 sent, 343 not). Type 2, the
 * three-argument form: end the friendship (344 ended, 345 not). Type 3: accept the other's
 * request (352 friends now, 353 not). getMessage() holds the server's reason after a failure.
 */
public class AddFriendRequest extends ApiRequest {

	private int userId;
	private int friendId;
	private String friendType;
	private String message;
	private int type;

	public AddFriendRequest(int userId, int friendId, String friendType, String message) {
		super(ServerConfig.friendAddUrl);
		this.userId = userId;
		this.friendId = friendId;
		this.friendType = friendType;
		this.message = message;
		this.type = 1;
	}

	public AddFriendRequest(int userId, int friendId, String friendType) {
		super(ServerConfig.friendDeleteUrl);
		this.userId = userId;
		this.friendId = friendId;
		this.friendType = friendType;
		this.type = 2;
	}

	public void setType(int type) {
		this.type = type;
		setUrl(type == 2 ? ServerConfig.friendDeleteUrl : ServerConfig.friendAddUrl);
	}

	@Override
	public void run() {
		int ok = type == 2 ? 344 : type == 3 ? 352 : 342;
		int fail = type == 2 ? 345 : type == 3 ? 353 : 343;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", String.valueOf(userId));
			map.put("userType", "student");
			map.put("friendId", String.valueOf(friendId));
			map.put("friendType", friendType == null ? "student" : friendType);
			if (type != 2) {
				map.put("message", message == null ? "" : message);
				map.put("accept", String.valueOf(type == 3));
			}
			String result = NetworkUtils.post(this, map);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				if (json.optInt("flag", 1) == 0) {
					notifyResult(ok, this);
					return;
				}
				setMessage(json.optString("msg"));
			}
			notifyResult(fail, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(fail, this);
		}
	}
}
