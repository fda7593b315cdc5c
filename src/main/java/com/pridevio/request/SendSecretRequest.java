/*
 * Sends a secret note (text, cover picture, the time it opens) to another user.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.SecretInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** Reports 109 when the server keeps the secret and 110 otherwise (unknown receiver, NO_AUTH). */
public class SendSecretRequest extends ApiRequest {

	/**
	 * Must be non-null; a null value makes the first field read throw, which the catch turns into
	 * 110.
	 */
	private SecretInfo secretInfo;

	public SendSecretRequest(SecretInfo secretInfo) {
		this.secretInfo = secretInfo;
	}

	@Override
	public void run() {
		try {
			// The URL is resolved on each run from ServerConfig's app servlet URL.
			setUrl(ServerConfig.getInstance().getAppServletUrl(SendSecretRequest.class.toString()));
			JSONObject info = new JSONObject();
			info.put("secretFrom", secretInfo.secretFrom);
			info.put("secretTo", secretInfo.secretTo);
			info.put("secretContent", secretInfo.secretContent);
			info.put("createTime", secretInfo.createTime);
			info.put("showTime", secretInfo.showTime);
			info.put("cover", secretInfo.cover);
			info.put("coverUrl", secretInfo.coverUrl);
			JSONObject params = new JSONObject();
			params.put("dataType", "sendSecret");
			// The secret is nested as a JSON object inside params, and the whole params object is
			// sent as one string in the "params" form field.
			params.put("secretInfo", info);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("params", params.toString());
			String result = NetworkUtils.post(this, map);
			// The secret counts as sent only when the reply is non-empty and its flag is 0; a
			// missing flag reads as 1, giving 110.
			boolean done = !TextUtils.isEmpty(result) && new JSONObject(result).optInt("flag", 1) == 0;
			notifyResult(done ? 109 : 110, this);
		} catch (Exception e) {
			e.printStackTrace();
			// Malformed JSON also lands here and reports 110.
			notifyResult(110, this);
		}
	}
}
