/*
 * Asks the server to text a verify code to a phone, for registering, retrieving a password or
 * logging in.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The type says what the code is for ("register" needs a phone no account has yet,
 * "retrievePassword" one an account has; "login", the default, any phone); the biz type names
 * the app ("cth"). Reports 120 when the code is sent and 121 with getMessage() otherwise; the
 * screens show their countdown either way.
 */
public class SmsCodeRequest extends ApiRequest {

	private String phoneNumber;
	private String type = "login";
	private String bizType = "cth";

	public SmsCodeRequest(String phoneNumber) {
		super("http://" + ServerConfig.host + "/LoginServer/sms/sendVerifyCode.json");
		this.phoneNumber = phoneNumber;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("phoneNumber", phoneNumber);
			map.put("type", type);
			map.put("bizType", bizType);
			String result = NetworkUtils.post(this, map);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				if (json.optInt("flag", 1) == 0) {
					notifyResult(120, this);
					return;
				}
				setMessage(json.optString("msg", "验证码发送失败"));
			} else {
				setMessage("验证码发送失败");
			}
			notifyResult(121, this);
		} catch (Exception e) {
			e.printStackTrace();
			setMessage("验证码发送失败");
			notifyResult(121, this);
		}
	}
}
