/*
 * Registers a student or parent account and, for students, turns the server's reply into a stored
 * login. run either registers at once (mode -1) or first posts a lookup for the chosen username
 * and registers only when that lookup returns nothing. sendRegisterRequest builds the JSON body,
 * posts it and maps the reply's flag and result fields to codes passed to notifyResult. A student
 * success also builds and saves user info through parseUserInfo, stores gift counters through
 * saveUserStats and queues follow-up tasks through submit, all of which report to resultListener.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterRequest extends ApiRequest {
	private Context context;
	/**
	 * Source of the usernames, phone numbers, passwords and grade placed in the request body, so
	 * it must be non-null before the request runs.
	 */
	private UserInfo userInfo;//user info
	private boolean needAuth = false;//whether to authenticate
	/**
	 * Only 1 selects the student body; any other value sends the parent body with registerType 2.
	 */
	private int registerType = 1;//register type: 1 -- student, 2-- parent
	/**
	 * Read for both register types, so set it through setVerifyCode before the request runs.
	 */
	private String verifyCode;//verifycode
	/**
	 * Also picks the constructor's URL suffix: empty for -1, otherwise the username that matches
	 * the register type.
	 */
	private int mode = -1;//-1: register directly, otherwise query first
	
	/**
	 * default constructor
	 * @param con context
	 * @param info user info
	 * @param type register type 
	 * @param mode -1 to register directly, otherwise query the user first
	 * */
	public RegisterRequest(Context con, UserInfo info, int type,int mode) {
		// The lookup URL uses the student username when type is 1 and the parent username
		// otherwise, so info must already hold that name when mode is not -1.
		super(ServerConfig.getInstance().getTargetUrl(RegisterRequest.class.toString(),(mode == -1?"":(type == 1?info.pupilUsername:info.parentUsername))));
		this.context = con;
		this.registerType = type;
		this.userInfo = info;
		this.mode = mode;
	}
	
	/**
	 * set whether to authenticate
	 * @param need whether to authenticate
	 * */
	public void setNeedAuth(boolean need) {
		this.needAuth = need;
	}
	
	/**
	 * set verifycode 
	 * @param code verifycode
	 * */
	public void setVerifyCode(String code) {
		this.verifyCode = code;
	}
	
	@Override
	public void run() {
		try {
			HashMap<String,String> map = new HashMap<String,String>();
			JSONObject body = new JSONObject();
			String result = null;
			if(mode == -1){//register directly
				sendRegisterRequest(map,body);
			}else{//query first, register only when nothing is returned
				// The lookup post goes out with the still-empty map; an empty reply means the name
				// is free, so the URL is rebuilt with a null suffix before registering with the
				// same map and body.
				result = NetworkUtils.post(this,map);
				if(TextUtils.isEmpty(result)){
					setUrl(ServerConfig.getInstance().getTargetUrl(RegisterRequest.class.toString(),null));
					sendRegisterRequest(map,body);
				}else{
					// A non-empty lookup reply counts as an existing account and is reported as
					// 118, the same code the server's result 4 gives during registration.
					notifyResult(118,this);
				}
			}
		} catch (Exception e) {
			// Only failures outside sendRegisterRequest land here, such as the lookup post or the
			// URL rebuild, because that method catches its own exceptions.
			notifyResult(104,this);
			e.printStackTrace();
		}
	}
	
	/**
	   * submit task to the thread pool
	   * 
	   * @param task task to run
	   * @param listener listener of the task
	   */
	public void submit(ApiRequest task, TaskListener listener) {
		// The listener is attached before the task is handed over, so the task's results reach it;
		// ThreadPoolManager decides when the task runs.
		task.setListener(listener);
		ThreadPoolManager.getInstance().execute(task);
	}
	
	/**
	 * Receives results from the UserInfoTask and GiftTask queued after a student registration;
	 * every code falls to the default case and is ignored.
	 */
	TaskListener resultListener = new TaskListener() {
      @Override
      public void onResult(int nResult, ApiRequest request) {
        switch (nResult) {
        default:
          break;
        }
      }
    };
    
    /**
     * Expects the giftInfo object from the register reply and reads its nested result object; a
     * null argument or a missing result saves nothing.
     */
    private void saveUserStats(JSONObject jsonOfResult){
        if(jsonOfResult != null){
            JSONObject result = jsonOfResult.optJSONObject("result");
            if(result != null){  
                // Each counter and time becomes 0, and the username an empty string, when its key
                // is missing or null.
                int userId = result.isNull("id")? 0: result.optInt("id");
                String pupilUsername = result.isNull("pupilUsername")? "": result.optString("pupilUsername");
                int milkCount = result.isNull("milk")? 0: result.optInt("milk");
                int juiceCount = result.isNull("juice")? 0: result.optInt("juice");
                int biscuitCount = result.isNull("biscuit")? 0: result.optInt("biscuit");
                int chocolateCount = result.isNull("chocolate")? 0: result.optInt("chocolate");
                int mysticalboxCount = result.isNull("mysticalBox")? 0: result.optInt("mysticalBox");
                int coinCount = result.isNull("coin")? 0: result.optInt("coin");
                long lastCheckTime = result.isNull("lastCheckTime") ? 0 :result.optLong("lastCheckTime");
                long parentCheckTime = result.isNull("parentCheckTime") ? 0 :result.optLong("parentCheckTime");
                long currentTime = result.isNull("currentTime") ? 0 :result.optLong("currentTime");
                int continousDays = result.isNull("continousDays") ? 0 :result.optInt("continousDays");
                
                // Because userStats starts empty, the id is written first with no leading slash;
                // the joined string has twelve slash-separated fields, e.g. id 7, name "ab" and
                // all other values 0 give "7/ab/0/0/0/0/0/0/0/0/0/0".
                String userStats = "";
                if(userStats.equals("")){
                    userStats += userId;
                }else{
                    userStats += "/" + userId;
                }
                userStats += "/" + pupilUsername + "/" + milkCount + "/" + juiceCount + "/" +  
                        biscuitCount + "/" + chocolateCount + "/" + mysticalboxCount + "/" + coinCount;   
                userStats += "/" + lastCheckTime + "/" + parentCheckTime + "/" + currentTime + "/" + continousDays;
                // The saved string carries no keys, so the field order above is the only way its
                // parts can be told apart.
                SubjectManager.getInstance().saveGiftInfo(userStats);
            }
        }
    }
	
	
	private void sendRegisterRequest(HashMap<String, String> map,JSONObject body){
		try {
			// The channel id is sent for both types; the student body asks for registerAndLogin,
			// and only the student branch below reads login data from the reply.
			body.put("channelId", CommonUtils.getChannelId(context));
			if (registerType == 1) {
				body.put("dataType","registerAndLogin");
				body.put("pupilUsername", userInfo.pupilUsername);
				body.put("pupilPhoneNumber", userInfo.pupilPhoneNumber);
				body.put("verifyCode", verifyCode);
				body.put("grade", userInfo.grade);
				body.put("pupilPassword",userInfo.pupilPassword);
				body.put("registerType", 1);// pupil
			}else{
				body.put("dataType","register");
				body.put("parentUsername", userInfo.parentUsername);
				body.put("parentPhoneNumber", userInfo.parentPhoneNumber);
				body.put("verifyCode", verifyCode);
				body.put("grade", userInfo.grade);
				body.put("parentPassword",userInfo.parentPassword);
				body.put("registerType", 2);// parent
			}
			
			// The whole JSON body travels as one string under the params key.
			map.put("params", body.toString());
			
			Log.d("info", "-------dataType = " + body.optString("dataType"));
			
			String result = NetworkUtils.post(this,map);
			
			Log.d("info", "-------result length = " + (result == null ? 0 : result.length()));
			
			// An empty or null reply is reported as 104, the same code as a thrown exception.
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				// A missing or null flag defaults to 1, so only an explicit 0 counts as success.
				int flag = json.isNull("flag") ? 1 : json.optInt("flag");
				if (flag == 0) {// success
					if(registerType == 1){
						// A missing userType becomes -1 and missing info objects become null,
						// which parseUserInfo replaces with default values.
						int userType = json.isNull("userType")?-1:json.optInt("userType");
						JSONObject parentInfo = json.isNull("parentInfo")?null:json.optJSONObject("parentInfo");
						JSONObject pupilInfo = json.isNull("pupilInfo")?null:json.optJSONObject("pupilInfo");
						
						UserInfo info = parseUserInfo(pupilInfo,parentInfo,userType);
						
						// The auth value is stored with the parsed student username, so a reply
						// without pupilInfo saves it under an empty username.
						String auth = json.isNull("auth") ? null : json.getString("auth");
						if(info != null){
	            SubjectManager.getInstance().saveLogin(info.pupilUsername, auth);
						}
						if(info != null)
						  submit(new UserInfoTask(context,info),resultListener);
						
						JSONObject giftInfo = json.isNull("giftInfo") ? null
								: json.optJSONObject("giftInfo");
						
						saveUserStats(giftInfo);
						
						// GiftTask gets the parsed pupilId, which is -1 when the reply had no
						// student id.
						submit(new GiftTask(context, info.pupilId,null,0),resultListener);
						// 103 is sent after the tasks are queued, so listeners may see it before
						// those tasks finish.
						notifyResult(103, this);
					}else{
						// A parent registration reports 103 without reading anything else from the
						// reply.
						notifyResult(103, this);
					}
					
				} 
				else
				{
					// Server results 1 to 6 map to 104, 117, 119, 118, 123 and 124; a missing
					// result becomes 0 and, like any other value, sends no result code.
					int errMsg = json.isNull("result") ? 0 : json.optInt("result");
					if (errMsg == 1) {
						notifyResult(104, this);
					}else if(errMsg == 2){
						notifyResult(117, this);
					}else if(errMsg == 3){
						notifyResult(119,this);
					}else if(errMsg == 4){
						notifyResult(118,this);
					}else if(errMsg == 5){
						notifyResult(123,this);
					}
					else if(errMsg == 6){
						notifyResult(124,this);
					}
				}
			}else{
				notifyResult(104, this);
			}
		} catch (Exception e) {
			notifyResult(104, this);
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills absent or null keys with empty strings, -1 ids or 0 times, and a null object sets all
	 * of its side's fields to those defaults.
	 */
	private UserInfo parseUserInfo(JSONObject pupilInfo,JSONObject parentInfo,int userType){
		UserInfo info = new UserInfo();
		if(pupilInfo == null){
			info.pupilId = -1;
			info.pupilUsername = "";
			info.pupilRealName = "";
			info.pupilPhoneNumber = "";
			info.pupilPassword = "";
			info.pupilHeaderPic = "";
			info.region = "";
			info.school = "";
			info.grade = "";
			info.pupilClass = "";
			info.pupilNickName = "";
			info.pupilRegisterTime = 0;
			
			info.signature = "";
			info.gender = "";
			info.qrCode = "";
			info.infoComplete = "";
			info.province = "";
			info.city = "";
			info.district = "";
      info.classCode = "";
		}else{
			info.pupilId = pupilInfo.isNull("pupilId")?-1:pupilInfo.optInt("pupilId");
			info.pupilUsername = pupilInfo.isNull("pupilUsername")?"":pupilInfo.optString("pupilUsername");
			// Reply keys do not always match field names: pupilName fills pupilRealName,
			// pupilPhonenumber fills pupilPhoneNumber and nickName fills pupilNickName.
			info.pupilRealName = pupilInfo.isNull("pupilName")?"":pupilInfo.optString("pupilName");
			info.pupilPhoneNumber = pupilInfo.isNull("pupilPhonenumber")?"":pupilInfo.optString("pupilPhonenumber");
			info.pupilPassword = pupilInfo.isNull("pupilPassword")?"":pupilInfo.optString("pupilPassword");
			info.pupilHeaderPic = pupilInfo.isNull("pupilHeaderPic")?"":pupilInfo.optString("pupilHeaderPic");
			info.region = pupilInfo.isNull("region")?"":pupilInfo.optString("region");
			info.school = pupilInfo.isNull("school")?"":pupilInfo.optString("school");
			info.grade = pupilInfo.isNull("grade")?"":pupilInfo.optString("grade");
			info.pupilClass = pupilInfo.isNull("pupilClass")?"":pupilInfo.optString("pupilClass");
			info.pupilNickName = pupilInfo.isNull("nickName")?"":pupilInfo.optString("nickName");
			info.pupilRegisterTime = pupilInfo.isNull("pupilRegisterTime")?0:pupilInfo.optLong("pupilRegisterTime");
			
			info.signature = pupilInfo.isNull("signature")?"":pupilInfo.optString("signature");
			info.gender = pupilInfo.isNull("gender")?"":pupilInfo.optString("gender");
			info.qrCode = pupilInfo.isNull("qr_code")?"":pupilInfo.optString("qr_code");
			
			// infoComplete is read as an int and kept as text, e.g. 1 becomes "1"; a non-numeric
			// value reads as 0 and becomes "0".
			info.infoComplete = pupilInfo.isNull("infoComplete")?"":(pupilInfo.optInt("infoComplete")+"");
			info.province = pupilInfo.isNull("province")?"":pupilInfo.optString("province");
			info.city = pupilInfo.isNull("city")?"":pupilInfo.optString("city");
			info.district = pupilInfo.isNull("district")?"":pupilInfo.optString("district");
      info.classCode = pupilInfo.isNull("classCode")?"":pupilInfo.optString("classCode");
		}
		
		if(parentInfo == null){
			info.parentId = -1;
			info.parentUsername = "";
			info.parentPhoneNumber = "";
			info.parentRealName = "";
			info.parentPassword = "";
			info.parentHeaderPic = "";
			info.parentNickName = "";
			info.parentRegisterTime = 0;
		}else{
			info.parentId = parentInfo.isNull("parentId")?-1:parentInfo.optInt("parentId");
			info.parentUsername = parentInfo.isNull("parentUsername")?"":parentInfo.optString("parentUsername");
			info.parentPhoneNumber = parentInfo.isNull("parentPhoneNumber")?"":parentInfo.optString("parentPhoneNumber");
			info.parentRealName = parentInfo.isNull("parentName")?"":parentInfo.optString("parentName");
			info.parentPassword = parentInfo.isNull("parentPassword")?"":parentInfo.optString("parentPassword");
			info.parentHeaderPic = parentInfo.isNull("parentHeaderPic")?"":parentInfo.optString("parentHeaderPic");
			info.parentNickName = parentInfo.isNull("parentNickname")?"":parentInfo.optString("parentNickname");
			info.parentRegisterTime = parentInfo.isNull("parentRegisterTime")?0:parentInfo.optLong("parentRegisterTime");
		}
		// userType comes from the top level of the reply and is -1 when absent.
		info.userType = userType;
		
		// Saving happens inside the parser, so each call stores the info through DataManager
		// before UserInfoTask is queued.
		ClientApplication.getInstance().getDataManager().saveUserInfo(context,info);
		return info;
	}

}
