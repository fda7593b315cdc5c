/*
 * The three steps of resetting a forgotten password: name the account, prove the phone with an
 * SMS code, set the new password.
 */
package com.pridevio.net.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Step 1 (username): 129 the account exists, 130 it does not. Step 2 (username, phone, code): 132
 * the phone is the account's and the code is right, 131 otherwise. Step 3 (username, phone, new
 * password): 133 changed, 134 not (also when step 2 was not passed shortly before). A failed call
 * gives the step's failure code.
 */
public class RetrievePasswordRequest extends ApiRequest {

	private String username;
	private String phoneNumber;
	/** The SMS code in step 2, the new password in step 3. */
	private String value;
	private int step = 1;

	public RetrievePasswordRequest(String username) {
		this(username, null, null);
	}

	public RetrievePasswordRequest(String username, String phoneNumber, String value) {
		super(ServerConfig.getInstance().forgetPasswordUrl);
		this.username = username;
		this.phoneNumber = phoneNumber;
		this.value = value;
	}

	public void setStep(int step) {
		this.step = step;
	}

	@Override
	public void run() {
		int ok = step == 1 ? 129 : step == 2 ? 132 : 133;
		int fail = step == 1 ? 130 : step == 2 ? 131 : 134;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("step", String.valueOf(step));
			map.put("username", username);
			if (step >= 2) {
				map.put("phoneNumber", phoneNumber);
				map.put(step == 2 ? "verifyCode" : "password", value);
			}
			String result = NetworkUtils.post(this, map);
			boolean done = !TextUtils.isEmpty(result) && new JSONObject(result).optInt("flag", 1) == 0;
			notifyResult(done ? ok : fail, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(fail, this);
		}
	}
}
