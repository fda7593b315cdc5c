/*
 * Registers a push token for the current user. The constructor loads the stored UserInfo from the
 * DataManager, and setUserInfo may replace it. run posts userId, userType, jjwUserId and the token
 * as one JSON string in the json field. When the reply's flag is 0, the token is saved through
 * SubjectManager under its current username. No result code is sent, and failures are only
 * printed.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.data.DataManager;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadDeviceTokenTask extends ApiRequest{
	
	private String token;
	
	private DataManager userStore;
	private UserInfo userInfo;

	public UploadDeviceTokenTask(Context context, String token) {
		super(ServerConfig.getInstance().getDeviceTokenUploadUrl());
		this.token = token;
		userStore = ClientApplication.getInstance().getDataManager();
		userInfo = userStore.getUserInfo(context);
	}
	
	public void setUserInfo(UserInfo userInfo){
		this.userInfo = userInfo;
	}
	
	@Override
	public void run() {
		// Runs ApiRequest's own run before building the request.
		super.run();
		Map<String, String> map = new HashMap<String, String>();
		
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userInfo.pupilId);
			// Any userType other than 2, including 0, is sent as pupil.
			if(userInfo.userType != 2){//2 表示老师
				json.put("userType", "pupil");
			}else{
				json.put("userType", "teacher");
			}
			json.put("jjwUserId", userInfo.jjwUserId);
			json.put("token", token);
			
			map.put("json", json.toString());
			Logger.log("-------ReqUploadDeviceToken map = "+map.toString()+"token = "+token);
			
			String result = NetworkUtils.post(this, map);
			if(!TextUtils.isEmpty(result)){
				JSONObject resultJson = new JSONObject(result);
				int flag = resultJson.isNull("flag") ? 1 : resultJson.optInt("flag");
				if(flag == 0){//更新token_key
					SubjectManager.getInstance().saveToken(SubjectManager.getInstance().getUsername(), token);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
}
