/*
 * Signs the pupil in for today (the daily check-in of the home page) and loads the sign-in state.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.SignInfo;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Signing in twice a day changes nothing. Reports 313 with getSignInfo(); the first sign-in of a
 * day then reports 320 with the notice to show (getNoticeText). A failure reports only 320 with
 * the reason.
 */
public class SignRequest extends ApiRequest {

	private int pupilId;
	private SignInfo signInfo;
	private String noticeText;

	public SignRequest(int pupilId) {
		this.pupilId = pupilId;
	}

	public SignInfo getSignInfo() {
		return signInfo;
	}

	public String getNoticeText() {
		return noticeText;
	}

	@Override
	public void run() {
		try {
			setUrl(ServerConfig.getInstance().getAppServletUrl(SignRequest.class.toString()));
			JSONObject params = new JSONObject();
			params.put("dataType", "sign");
			params.put("pupilId", pupilId);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("params", params.toString());
			String result = NetworkUtils.post(this, map);
			if (TextUtils.isEmpty(result)) {
				noticeText = "签到失败";
				notifyResult(320, this);
				return;
			}
			JSONObject json = new JSONObject(result);
			JSONObject data = json.optJSONObject("result");
			if (json.optInt("flag", 1) != 0 || data == null) {
				noticeText = json.isNull("msg") ? "签到失败" : json.optString("msg");
				notifyResult(320, this);
				return;
			}
			SignInfo info = new SignInfo();
			info.signed = data.optBoolean("signed");
			info.continousDays = data.optInt("continousDays");
			info.lastCheckTime = data.optLong("lastCheckTime");
			info.milk = data.optInt("milk");
			signInfo = info;
			notifyResult(313, this);
			if (data.optBoolean("newSign")) {
				noticeText = json.optString("msg");
				notifyResult(320, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			noticeText = "签到失败";
			notifyResult(320, this);
		}
	}
}
