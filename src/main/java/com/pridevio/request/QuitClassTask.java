/*
 * Asks the server to remove a pupil from a class. run puts dataType quit_class, pupilId and
 * classId into one JSON object, sends it as the single params field, and posts it. It passes 323
 * to notifyResult when the reply's flag is 0, and 324 for any other flag, a missing flag, an empty
 * reply or an exception. No server message is kept.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuitClassTask extends ApiRequest{
	
	private String classId;
	private int pupilId;
	
	public QuitClassTask(String classId,int pupilId) {
		super(ServerConfig.getInstance().getAppServletUrl(QuitClassTask.class.toString()));
		this.classId = classId;
		this.pupilId = pupilId;
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();//Post请求参数
		JSONObject jsoParam = new JSONObject();//Post请求参数json
		
		try {
			jsoParam.put("dataType", "quit_class");
			// pupilId is sent as a string; e.g. 7 becomes "7".
			jsoParam.put("pupilId", String.valueOf(pupilId)); 
			jsoParam.put("classId", classId);
			map.put("params", jsoParam.toString());
			
			Logger.log("--------ReqStuExitClass----map = "+map.toString());
			
			String result = NetworkUtils.post(this, map);
			
			Logger.log("--------ReqStuExitClass----result = "+result);
			
			if(!TextUtils.isEmpty(result)){
				JSONObject jso = new JSONObject(result);
				int jsoFlag = 1;//0表示无异常，返回JSON结果，其他表示有异常
				jsoFlag = jso.isNull("flag") ? 1 : jso.optInt("flag");
				
				if(jsoFlag == 0){//无异常，返回JSON结果
					notifyResult(323,this);
				}else{//有异常，返回错误信息
					notifyResult(324,this);
				}
			}else{
				notifyResult(324,this);
			}
		} catch (Exception e) {
			notifyResult(324,this);
			e.printStackTrace();
		}
	}	
}
