/*
 * Asks the server to attach a pupil to a school. run posts pupilId and schoolId as flat form
 * fields to the bind-school URL and reads the reply's JSON flag. It passes 358 to notifyResult
 * when the flag is 0, and 359 for any other flag, an empty reply or an exception. When the server
 * reports a failure, its msg replaces the default text returned by getErrorMessage, so read that
 * text after a 359.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindSchoolTask extends ApiRequest{

	private String schoolId;
	
	private int pupilId;

	private String errorMessage = "加入学校失败";
	
	public BindSchoolTask(String schoolId,int pupilId) {
		super(ServerConfig.bindSchoolUrl);
		this.schoolId = schoolId;
		this.pupilId = pupilId;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();//Post请求参数
		try {
			map.put("pupilId", String.valueOf(pupilId)); 
			map.put("schoolId", schoolId);
			
			Logger.log("--------ReqStuBindSchool----map = "+map.toString());
			
			String result = NetworkUtils.post(this, map);
			
			Logger.log("--------ReqStuBindSchool----result = "+result);
			
			if(!TextUtils.isEmpty(result)){
				JSONObject jso = new JSONObject(result);
				int jsoFlag = 1;//0表示无异常，返回JSON结果，1表示有异常，返回错误信息
				// A missing or null flag counts as failure; e.g. a reply {"msg":"x"} passes 359
				// and leaves errorMessage as "x".
				jsoFlag = jso.isNull("flag") ? 1 : jso.optInt("flag");
				
				if(jsoFlag == 0){//无异常，返回JSON结果
					notifyResult(358,this);
				}else{//有异常，返回错误信息
					errorMessage = jso.isNull("msg") ? errorMessage : jso.optString("msg");
					notifyResult(359,this);
				}
			}else{
				notifyResult(359,this);
			}
		} catch (Exception e) {
			notifyResult(359,this);
			e.printStackTrace();
		}
		
	}	
}
