/*
 * Deletes one record from the signed-in pupil's list of friend requests.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Reports 241 when the record is gone and 242 otherwise. */
public class DeleteFriendRequest extends ApiRequest {

	private int messageId;

	public DeleteFriendRequest(int messageId) {
		super(ServerConfig.requestDeleteUrl);
		this.messageId = messageId;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(messageId));
			String result = NetworkUtils.post(this, map);
			boolean done = !TextUtils.isEmpty(result) && new JSONObject(result).optInt("flag", 1) == 0;
			notifyResult(done ? 241 : 242, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(242, this);
		}
	}
}
