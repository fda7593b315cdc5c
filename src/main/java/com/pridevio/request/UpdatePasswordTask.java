/*
 * Updates a pupil's account on the server and saves it locally on success. The type set with
 * setType chooses the fields: 0 sends grade and password, 1 sends the username, and pupilId goes
 * with every request. A reply flag of 0 saves userInfo through the DataManager, records statistics
 * for type 0 only, and passes 327 to notifyResult. A failure flag or an empty reply passes 328,
 * with the server's msg when it gives one. An exception passes 122.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.data.DataManager;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.service.StatisticsService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePasswordTask extends ApiRequest{
	
	private Context context;
	private UserInfo userInfo;
	private DataManager userStore;

	private String errorMessage;//错误信息
	private int type = 0;//0-修改年级和密码，1-只修改用户名
	
	public UpdatePasswordTask(Context context, UserInfo userinfo) {
		super(ServerConfig.getInstance().updateUrl);
		this.context = context;
		this.userInfo = userinfo;
		userStore = ClientApplication.getInstance().getDataManager();
	}
	
	/**
	 * Also resets errorMessage to the default failure text; without this call errorMessage stays
	 * null until the server sends a msg.
	 */
	public void setType(int type){
		this.errorMessage = "修改失败";
		this.type = type;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}

	@Override
	public void run() {
		// The map is built outside the try, so a null userInfo throws out of run with no
		// notifyResult call.
		Map<String, String> map = new HashMap<String, String>();
		map.put("pupilId", String.valueOf(userInfo.pupilId));
		switch (type) {
		case 0:
			map.put("grade", userInfo.grade);
			map.put("password", userInfo.pupilPassword);
			break;
		case 1:
			map.put("pupilUsername", userInfo.pupilUsername);
			break;
		default:
			break;
		}
		
		// Only the keys are logged, which keeps the password value out of the log.
		Logger.log("--------ReqUpdateGradeAndPassword  map keys = "+map.keySet().toString());
		
		try{
			String result = NetworkUtils.post(this, map);
			
			Logger.log("--------ReqUpdateGradeAndPassword  result = "+result);
			if(!TextUtils.isEmpty(result)){
				JSONObject jso = new JSONObject(result);
				int jsoFlag = 1;
				jsoFlag = jso.isNull("flag") ? 1 : jso.optInt("flag");
				if(jsoFlag == 0){
					userStore.saveUserInfo(context, userInfo, false);
					if(type == 0){
						StatisticsService.record(userInfo);		//统计注册信息
					}
					notifyResult(327,this);
				}else{
					errorMessage = jso.isNull("msg") ? errorMessage : jso.optString("msg");
					notifyResult(328,this);
				}
			}else{
				notifyResult(328,this);
			}
		}catch(Exception e){
			notifyResult(122,this);
			e.printStackTrace();
		}
	}
}
