/*
 * Loads the secrets the user sent or received, newest first; a received one can be read once its
 * show time has come.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.SecretInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user is the account signed in (pupil or parent, by userType). Reports 111 with the list
 * (possibly empty), or 164 when it cannot be loaded.
 */
public class SecretListRequest extends ApiRequest {

	private UserInfo user;
	private List<SecretInfo> secrets = new ArrayList<SecretInfo>();

	public SecretListRequest(UserInfo user) {
		this.user = user;
	}

	public List<SecretInfo> getSecrets() {
		return secrets;
	}

	@Override
	public void run() {
		try {
			if (user == null) {
				notifyResult(164, this);
				return;
			}
			setUrl(ServerConfig.getInstance().getAppServletUrl(SecretListRequest.class.toString()));
			JSONObject params = new JSONObject();
			params.put("dataType", "getSecrets");
			params.put("userName", user.userType == 1 ? user.pupilUsername : user.parentUsername);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("params", params.toString());
			String result = NetworkUtils.post(this, map);
			if (TextUtils.isEmpty(result)) {
				notifyResult(164, this);
				return;
			}
			JSONObject json = new JSONObject(result);
			if (json.optInt("flag", 1) != 0) {
				notifyResult(164, this);
				return;
			}
			JSONArray array = json.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				SecretInfo secret = new SecretInfo();
				secret.secretFrom = o.optString("secretFrom");
				secret.secretTo = o.optString("secretTo");
				secret.secretContent = o.optString("secretContent");
				secret.createTime = o.optLong("createTime");
				secret.showTime = o.optLong("showTime");
				secret.cover = o.optString("cover");
				secret.coverUrl = o.optString("coverUrl");
				secret.readable = o.optBoolean("readable");
				secrets.add(secret);
			}
			notifyResult(111, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(164, this);
		}
	}
}
