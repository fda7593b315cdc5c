/*
 * Sends one wish-wall request chosen by the constructor's type: 1 creates a wish, 2 fetches the
 * user's wishes, 3 updates a wish and 4 deletes one. Each request is one JSON object with a
 * dataType and a wishInfo object, posted as the params field. The reply's flag selects a success
 * or failure code per type for notifyResult. For type 2, the returned wishes are appended to the
 * list that getWishes returns. An empty reply or any exception goes through notifyNoReply.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.common.WishWallInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishWallTask extends ApiRequest{
	
	private WishWallInfo wish;
	/**
	 * Types outside 1 to 4 post an empty map and send no result code.
	 */
	private int type = 1;
	private UserInfo userInfo;
	/**
	 * Created with the task and only ever appended to, so a second type 2 run adds to the wishes
	 * from the first.
	 */
	private List<WishWallInfo> wishes = new  ArrayList<WishWallInfo>();
	
	public WishWallTask(WishWallInfo info,int type,UserInfo userInfo) {
		super(ServerConfig.getInstance().getAppServletUrl(WishWallTask.class.toString()));
		this.wish = info;
		this.type = type;
		this.userInfo = userInfo;
	}
	
	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			// Create sends every wish field except wishId, which update and delete include.
			if(type == 1){
				JSONObject jso2 = new JSONObject();
				jso2.put("wishOwner", wish.wishOwner);
				jso2.put("wishCasher", wish.wishCasher);
				jso2.put("wishContent", wish.wishContent);
				jso2.put("wishPictures", wish.wishPictures);
				jso2.put("wishConditions", wish.wishConditions);
				jso2.put("wishComeTrueTime", wish.wishComeTrueTime);
				jso2.put("wishCreateTime", wish.wishCreateTime);
				jso2.put("wishStatus", wish.wishStatus);
				
				JSONObject request = new JSONObject();
				request.put("dataType", "sendWish");
				request.put("wishInfo", jso2);
				
				map.put("params", request.toString());
			}else if(type == 2){
				JSONObject jso2 = new JSONObject();
				// No wish fields are used for a fetch; only the user name is sent, the pupil's for
				// userType 1 and the parent's for any other type.
				if(userInfo.userType == 1){//1 表示学生
					jso2.put("userName", userInfo.pupilUsername);
				}else{
					jso2.put("userName", userInfo.parentUsername);
				}
				
				JSONObject request = new JSONObject();
				request.put("dataType", "getWish");
				request.put("wishInfo", jso2);
				
				map.put("params", request.toString());
			}else if(type == 3){
				JSONObject jso2 = new JSONObject();
				jso2.put("wishId", wish.wishId);
				jso2.put("wishOwner", wish.wishOwner);
				jso2.put("wishCasher", wish.wishCasher);
				jso2.put("wishContent", wish.wishContent);
				jso2.put("wishPictures", wish.wishPictures);
				jso2.put("wishConditions", wish.wishConditions);
				jso2.put("wishComeTrueTime", wish.wishComeTrueTime);
				jso2.put("wishCreateTime", wish.wishCreateTime);
				jso2.put("wishStatus", wish.wishStatus);
				
				JSONObject request = new JSONObject();
				request.put("dataType", "updateWish");
				request.put("wishInfo", jso2);
				
				map.put("params", request.toString());
			}else if(type == 4){
				JSONObject jso2 = new JSONObject();
				jso2.put("wishId", wish.wishId);
				jso2.put("wishOwner", wish.wishOwner);
				jso2.put("wishCasher", wish.wishCasher);
				jso2.put("wishContent", wish.wishContent);
				jso2.put("wishPictures", wish.wishPictures);
				jso2.put("wishConditions", wish.wishConditions);
				jso2.put("wishComeTrueTime", wish.wishComeTrueTime);
				jso2.put("wishCreateTime", wish.wishCreateTime);
				jso2.put("wishStatus", wish.wishStatus);
				
				JSONObject request = new JSONObject();
				request.put("dataType", "deleteWish");
				request.put("wishInfo", jso2);
				
				map.put("params", request.toString());
			}
			String result = NetworkUtils.post(this, map);
			Log.d("jiangbiao", "-------------result:" + result);
			if(!TextUtils.isEmpty(result)){
				JSONObject resultJson = new JSONObject(result);
				int flag = 1;
				flag = resultJson.isNull("flag") ? 1 : resultJson.optInt("flag");
				// Success codes are 142 for create, 146 for fetch, 147 for update and 156 for
				// delete; the matching failure-flag codes are 143, 144, 148 and 155.
				if(flag == 0){
					if(type == 1){
						notifyResult(142, this);
					}else if(type == 2){
						parseWishes(resultJson);
						notifyResult(146, this);
					}else if(type == 3){
						notifyResult(147, this);
					}else if(type == 4){
						notifyResult(156, this);
					}
				}else {
					if(type == 1){
						notifyResult(143, this);
					}else if(type == 2){
						notifyResult(144, this);
					}else if(type == 3){
						notifyResult(148, this);
					}else if(type == 4){
						notifyResult(155, this);
					}
				}
			}else{
				notifyNoReply();
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyNoReply();
		}
	}

	/** The failure code of each type for an empty reply or a failed call. */
	private void notifyNoReply() {
		// Only fetch differs from the failure-flag codes: an empty reply gives 145, where a
		// failure flag gives 144.
		if(type == 1){
			notifyResult(143, this);
		}else if(type == 2){
			notifyResult(145, this);//返回结果为空
		}else if(type == 3){
			notifyResult(148, this);
		}else if(type == 4){
			notifyResult(155, this);
		}
	}
	
	public List<WishWallInfo> getWishes(){
		return wishes;
	}
	
	/**
	 * Reads the reply's wishInfo array; if the array is absent, nothing is added. Missing fields
	 * default to -1 for wishId, an empty string for text, and 0 for times, conditions and status.
	 */
	private void parseWishes(JSONObject json){
		JSONArray arrayJson = json.optJSONArray("wishInfo");
		if(arrayJson != null){
			int length = arrayJson.length();
			for(int i=0;i<length;i++){
				try {
					WishWallInfo info = new WishWallInfo();
					JSONObject jso = arrayJson.getJSONObject(i);
					info.wishId = jso.isNull("wishId") ? -1 : jso.optInt("wishId");
					info.wishOwner = jso.isNull("wishOwner") ? "" : jso.optString("wishOwner");
					info.wishCasher = jso.isNull("wishCasher") ? "" : jso.optString("wishCasher");
					info.wishPictures = jso.isNull("wishPictures") ? "" : jso.optString("wishPictures");
					info.wishConditions = jso.isNull("wishConditions") ? 0  : jso.optInt("wishConditions");
					info.wishContent = jso.isNull("wishContent") ? "" : jso.optString("wishContent");
					info.wishCreateTime = jso.isNull("wishCreateTime") ? 0 : jso.optLong("wishCreateTime");
					info.wishComeTrueTime = jso.isNull("wishComeTrueTime") ? 0 : jso.optLong("wishComeTrueTime");
					info.wishStatus = jso.isNull("wishStatus") ? 0 : jso.optInt("wishStatus");
					
					wishes.add(info);
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A non-object element stops the loop. Wishes after it are dropped, while
					// those parsed before it stay in the list.
					break;
				}
			}
		}
	}
}
