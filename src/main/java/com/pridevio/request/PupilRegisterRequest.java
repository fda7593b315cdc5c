/*
 * A signed-in parent binds a child: an existing pupil account (its name and password), or a new
 * one made under the given name and password. The saved user then carries the child's data.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.data.DataManager;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reports 125 when bound, 127 when an existing account's name or password is wrong, 128 when a
 * new account's name is taken, 161 when the pupil already has a parent, 126 on other failures
 * (also NO_AUTH and no saved parent). A new pupil gets the grade picked before registering.
 */
public class PupilRegisterRequest extends ApiRequest {

	private Context context;
	private String username;
	private String password;
	private boolean existing;

	public PupilRegisterRequest(Context context, String username, String password, boolean existing) {
		this.context = context;
		this.username = username;
		this.password = password;
		this.existing = existing;
	}

	@Override
	public void run() {
		try {
			DataManager dataManager = ClientApplication.getInstance().getDataManager();
			UserInfo parent = dataManager.getUserInfo(context);
			if (parent == null) {
				notifyResult(126, this);
				return;
			}
			setUrl(ServerConfig.getInstance().getAppServletUrl(PupilRegisterRequest.class.toString()));
			JSONObject params = new JSONObject();
			params.put("dataType", "bindPupil");
			params.put("pupilUsername", username);
			params.put("pupilPassword", password);
			params.put("exist", existing);
			params.put("grade", SubjectManager.getInstance().getGrade());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("params", params.toString());
			String result = NetworkUtils.post(this, map);
			if (TextUtils.isEmpty(result)) {
				notifyResult(126, this);
				return;
			}
			JSONObject json = new JSONObject(result);
			if (json.optInt("flag", 1) != 0) {
				int error = json.optInt("result");
				notifyResult(error == 2 ? 127 : error == 3 ? 128 : error == 4 ? 161 : 126, this);
				return;
			}
			JSONObject pupil = json.getJSONObject("pupilInfo");
			parent.pupilId = pupil.optInt("pupilId", -1);
			parent.pupilUsername = pupil.optString("pupilUsername");
			parent.pupilRealName = pupil.optString("pupilName");
			parent.pupilPhoneNumber = pupil.optString("pupilPhonenumber");
			parent.pupilHeaderPic = pupil.optString("pupilHeaderPic");
			parent.pupilNickName = pupil.optString("nickName");
			parent.gender = pupil.optString("gender");
			parent.region = pupil.optString("region");
			parent.school = pupil.optString("school");
			parent.grade = pupil.optString("grade");
			parent.pupilClass = pupil.optString("pupilClass");
			dataManager.saveUserInfo(context, parent);
			notifyResult(125, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(126, this);
		}
	}
}
