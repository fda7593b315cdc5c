/*
 * Submits one user feedback entry. run copies id, type, content and contact way from the
 * UserFeedBackInfo into a nested userFeedBackInfo object, adds dataType sendUserFeedBack, and
 * posts the whole JSON as the params field. A reply flag of 0 passes 153 to notifyResult; any
 * other outcome passes 154.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserFeedBackInfo;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendFeedbackTask extends ApiRequest{
	
	private UserFeedBackInfo feedbackInfo;
	
	public SendFeedbackTask(UserFeedBackInfo info){
		super(ServerConfig.getInstance().getAppServletUrl(SendFeedbackTask.class.toString()));
		this.feedbackInfo = info;
	}
	
	@Override
	public void run(){
		try {
			Map<String, String> map = new HashMap<String, String>();
			JSONObject requestJson = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			// A null info throws here, and the catch turns that into 154.
			jsonObject.put("id", feedbackInfo.getId());
			jsonObject.put("feedbackType", feedbackInfo.getFeedbackType());
			jsonObject.put("feedbackContent", feedbackInfo.getFeedbackContent());
			jsonObject.put("userContactWay", feedbackInfo.getUserContactWay());
			
			requestJson.put("userFeedBackInfo", jsonObject);
			requestJson.put("dataType", "sendUserFeedBack");
			
			// The server receives one form field whose value is the serialized JSON, not separate
			// fields.
			map.put("params", requestJson.toString());
			Log.d("jiangbiao", "-------------request:" + map.toString());
			String result = NetworkUtils.post(this, map);
			Log.d("jiangbiao", "-------------result:" + result);
			if(!TextUtils.isEmpty(result)){
				JSONObject resultJson = new JSONObject(result);
				int flag = 1;
				// A missing flag defaults to 1, so a reply such as {} counts as failure.
				flag = resultJson.isNull("flag") ? 1 : resultJson.optInt("flag");
				if(flag == 0){
					notifyResult(153, this);//反馈成功
				}else{
					notifyResult(154, this);//反馈失败
				}
			}else{
				notifyResult(154, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(154, this);
		}
	} 
	
}
