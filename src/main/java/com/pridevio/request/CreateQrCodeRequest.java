package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the pupil's school, grade, class and QR code to the server. Reports 107 when the server
 * stores them and 108 otherwise, also for a missing user.
 */
public class CreateQrCodeRequest extends ApiRequest {

	private UserInfo userInfo;

	public CreateQrCodeRequest(UserInfo userInfo, Context context) {
		this.userInfo = userInfo;
	}

	@Override
	public void run() {
		try {
			if (userInfo == null) {
				notifyResult(108, this);
				return;
			}
			// The URL is built here, so it carries the auth saved after the login that queued it.
			setUrl(ServerConfig.getInstance().getAppServletUrl(CreateQrCodeRequest.class.toString()));
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject params = new JSONObject();
			params.put("dataType", "updateQrCode");
			params.put("pupilId", userInfo.pupilId);
			params.put("school", userInfo.school);
			params.put("grade", userInfo.grade);
			params.put("pupilClass", userInfo.pupilClass);
			params.put("qrCode", userInfo.qrCode);
			map.put("params", params.toString());
			String result = NetworkUtils.post(this, map);
			if (!TextUtils.isEmpty(result) && new JSONObject(result).optInt("flag", 1) == 0) {
				notifyResult(107, this);
			} else {
				notifyResult(108, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(108, this);
		}
	}
}
