/*
 * The login screen's login: with a phone and an SMS code, or with an account (username or phone)
 * and a password. It reads the reply the way LoginTask does.
 */
package com.pridevio.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.LoginTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Codes as LoginTask: 101 pupil logged in (after the grade list), 162 parent logged in, 102
 * refused (getMessage() says why), 163 no answer. Besides: 325 when the account has no password
 * yet (it was made by a code login), 326 when the phone belongs to several accounts, so the user
 * must log in with an account name.
 */
public class LoginRequest extends LoginTask {

	private Map<String, String> fields = new HashMap<String, String>();
	private int userId;
	private int userType;

	/** Phone and SMS code. */
	public LoginRequest(Context context, String phoneNumber, String verifyCode) {
		super(context, phoneNumber, null);
		setUrl(ServerConfig.getInstance().loginWithVerifyCodeUrl);
		fields.put("phoneNumber", phoneNumber);
		fields.put("verifyCode", verifyCode);
	}

	/** Account (username or phone) and password; mode 1 is the only one. */
	public LoginRequest(Context context, String account, String password, int mode) {
		super(context, account, password);
		setUrl(ServerConfig.getInstance().loginUrl);
		fields.put("username", account);
		fields.put("password", password);
	}

	public int getUserId() {
		return userId;
	}

	public int getUserType() {
		return userType;
	}

	@Override
	public void run() {
		try {
			parseReply(NetworkUtils.post(this, fields));
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(163, this);
		}
	}

	@Override
	protected void parseReply(String result) throws Exception {
		if (!TextUtils.isEmpty(result)) {
			JSONObject json = new JSONObject(result);
			if (json.optInt("flag", 1) != 0) {
				setMessage(json.isNull("msg") ? "登录失败，请重新登录" : json.optString("msg"));
				int code = json.optInt("result");
				notifyResult(code == 325 || code == 326 ? code : 102, this);
				return;
			}
			userType = json.optInt("userType", -1);
			JSONObject info = json.optJSONObject(userType == 1 ? "pupilInfo" : "parentInfo");
			userId = info == null ? -1 : info.optInt(userType == 1 ? "pupilId" : "parentId", -1);
		}
		super.parseReply(result);
	}
}
