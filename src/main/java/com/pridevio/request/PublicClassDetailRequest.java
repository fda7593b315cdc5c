/*
 * Requests one public class by id from the open-course endpoint and parses the reply into a
 * PublicClassInfo that getClassInfo returns. run posts the classId, checks that the flag is 0,
 * parses the data object and then reports 218. An empty reply, any other flag or a thrown
 * exception reports 219.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.PublicClassInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicClassDetailRequest extends ApiRequest{
	private int classId;
	private PublicClassInfo classInfo;
	
	public PublicClassDetailRequest(int classId){
		super(ServerConfig.openCourseUrl);
		this.classId = classId;
	}
	public PublicClassInfo getClassInfo() {
		return classInfo;
	}
	@Override
	public void run() {
		super.run();
		try {
			Map<String,String> map = new HashMap<String, String>();
			map.put("classId", String.valueOf(classId));
			Logger.debug("--ReqGetPublicClassDetail----------map="+map);
			
			String result = NetworkUtils.post(this, map);
			Logger.debug("--ReqGetPublicClassDetail----------result:"+result);
			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				// A reply without a flag keeps 1 and is treated as failure.
				int flag = 1;
				if(!jsonObject.isNull("flag")){
					flag = jsonObject.optInt("flag");
				}
				if(flag == 0){//请求成功
					
					// parseClassDetail catches its own errors, so 218 is sent even when data is
					// missing, leaving classInfo null on a first run, or when parsing stops
					// partway.
					parseClassDetail(jsonObject);
					notifyResult(218, this);
				}else{
					notifyResult(219, this);
				}
			}else{
				notifyResult(219, this);
			}
		} catch (Exception e) {
			notifyResult(219, this);
			e.printStackTrace();
		}
	}
	private void parseClassDetail(JSONObject jsonObject){
		try {
			if(!jsonObject.isNull("data")){
				JSONObject mJsonObject = jsonObject.getJSONObject("data");
				if(mJsonObject != null){
					
					// A new object replaces any earlier result, so running again never merges two
					// classes.
					classInfo = new PublicClassInfo();
					classInfo.teacherId = mJsonObject.isNull("teacherId") ? 0 : mJsonObject.optInt("teacherId");
					classInfo.teacherName = mJsonObject.isNull("teacherName") ? "" : mJsonObject.optString("teacherName");
					classInfo.className = mJsonObject.isNull("className") ? "" : mJsonObject.optString("className");
					classInfo.classId = mJsonObject.isNull("id") ? 0 : mJsonObject.optInt("id");
					classInfo.schoolName = mJsonObject.isNull("schoolName") ? "" : mJsonObject.optString("schoolName");
					classInfo.pupilNum = mJsonObject.isNull("pupilNum") ? 0 : mJsonObject.optInt("pupilNum");
					classInfo.subjectName = mJsonObject.isNull("subjectName") ? "" : mJsonObject.optString("subjectName");
					classInfo.grade = mJsonObject.isNull("grade") ? "" : mJsonObject.optString("grade");
					classInfo.cover = mJsonObject.isNull("cover") ? 0 : mJsonObject.optInt("cover");
					classInfo.schoolId = mJsonObject.isNull("schoolId") ? 0 : mJsonObject.optInt("schoolId");
					classInfo.description = mJsonObject.isNull("description") ? "" : mJsonObject.optString("description");
					Logger.debug("--ReqGetPublicClassDetail----------jsonObject.isNull(\"pupils\"):"+mJsonObject.isNull("pupils"));
					// pupils is assigned only when the array has entries; an absent or empty array
					// leaves the field unassigned by this method.
					if(!mJsonObject.isNull("pupils")){
						
						JSONArray pupilsJsonArray = mJsonObject.getJSONArray("pupils");
						if(pupilsJsonArray != null && pupilsJsonArray.length() > 0){
							classInfo.pupils = new ArrayList<UserInfo>();
							for (int i = 0; i < pupilsJsonArray.length(); i++) {
								JSONObject pupilsJSONObject = pupilsJsonArray.getJSONObject(i);
								Logger.debug("--ReqGetPublicClassDetail-------pupilsJSONObject="+pupilsJSONObject);
								if(pupilsJSONObject != null){
									UserInfo userInfo = new UserInfo();
									// Only the header picture is copied for each pupil; other
									// UserInfo fields are left as a new UserInfo has them.
									userInfo.pupilHeaderPic = pupilsJSONObject.isNull("pupilHeaderPic") ? "" : pupilsJSONObject.optString("pupilHeaderPic");
									Logger.debug("--ReqGetPublicClassDetail----------userInfo.parentHeaderPic="+userInfo.parentHeaderPic);
									classInfo.pupils.add(userInfo);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures are logged and swallowed; the fields assigned before the failure stay set.
			e.printStackTrace();
		}
	}
}
