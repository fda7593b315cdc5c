/*
 * Loads one page of public classes for a pupil from the open-course list endpoint into classList.
 * It can keep only the classes whose school name contains a configured string resource. run posts
 * the pupil id, the pupilIn flag and fixed paging, then on flag 0 parses the data array and
 * reports 216. An empty reply, another flag or an exception reports 217. The context field
 * supplies the resource and can be replaced with setContext before run.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicClassListRequest extends ApiRequest{
	private int pageNum;
	private List<PublicClassInfo> classList;
	private int pupilId;
	private boolean pupilIn;
	/**
	 * Defaults to the application instance so the resource lookup in parseClassList works without
	 * a call to setContext.
	 */
	private Context context = ClientApplication.getInstance();
	
	public PublicClassListRequest(int pupilId,boolean pupilIn,int pageNum){
		super(ServerConfig.findAllOpenCourseUrl);
		// Starts empty so getClassList returns a list, not null, before run or when the reply has
		// no entries.
		this.classList = new ArrayList<PublicClassInfo>();
		this.pupilIn = pupilIn;
		this.pupilId = pupilId;
		this.pageNum = pageNum;
	}
	public void setContext(Context context){
		this.context = context;
	}
	public List<PublicClassInfo> getClassList() {
		return classList;
	}
	@Override
	public void run() {
		super.run();
		try {
			Map<String,String> map = new HashMap<String, String>();
			map.put("pupilId", String.valueOf(pupilId));
			map.put("isPupilIn", pupilIn? "true" : "false");
			map.put("_pageNum", String.valueOf(pageNum));
			// The page size is fixed at 10, unlike the page number, which comes from the
			// constructor.
			map.put("_pageSize", String.valueOf(10));
			Logger.debug("--ReqGetPublicClassList----------map:"+map+",isPupilin="+pupilIn);
			
			String result = NetworkUtils.post(this, map);
			Logger.debug("--ReqGetPublicClassList----------result:"+result);
			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				// A reply without a flag keeps 1 and takes the 217 path.
				int flag = 1;
				if(!jsonObject.isNull("flag")){
					flag = jsonObject.optInt("flag");
				}
				if(flag == 0){//请求成功
					
					// Parsing errors are swallowed inside parseClassList, so 216 can follow a
					// partial list.
					parseClassList(jsonObject);
					notifyResult(216, this);
				}else{
					notifyResult(217, this);
				}
			}else{
				notifyResult(217, this);
			}
		} catch (Exception e) {
			notifyResult(217, this);
			e.printStackTrace();
		}
	}
	/**
	 * 解析公开课列表
	 * @param jsonObject
	 */
	private void parseClassList(JSONObject jsonObject){
		try {
			if(!jsonObject.isNull("data")){
				JSONArray clazzArray = jsonObject.getJSONArray("data");
				if(clazzArray != null && clazzArray.length() > 0){
					// Replaced only when data is a non-empty array; an empty page keeps the
					// previous list.
					classList = new ArrayList<PublicClassInfo>();
					// One try wraps the loop, so an element that fails to read ends parsing and
					// keeps only the classes added before it.
					for (int i = 0; i < clazzArray.length(); i++) {
						PublicClassInfo classInfo = new PublicClassInfo();
						JSONObject mJsonObject = clazzArray.getJSONObject(i);
						
						classInfo.teacherId = mJsonObject.isNull("teacherId") ? 0 : mJsonObject.optInt("teacherId");
						classInfo.teacherName = mJsonObject.isNull("teacherName") ? "" : mJsonObject.optString("teacherName");
						classInfo.className = mJsonObject.isNull("className") ? "" : mJsonObject.optString("className");
						classInfo.classId = mJsonObject.isNull("id") ? 0 : mJsonObject.optInt("id");
						classInfo.schoolName = mJsonObject.isNull("schoolName") ? "" : mJsonObject.optString("schoolName");
						
						classInfo.pupilNum = mJsonObject.isNull("pupilNum") ? 0 : mJsonObject.optInt("pupilNum");
						classInfo.subjectName = mJsonObject.isNull("subjectName") ? "" : mJsonObject.optString("subjectName");
						classInfo.grade = mJsonObject.isNull("grade") ? "" : mJsonObject.optString("grade");
						classInfo.cover = mJsonObject.isNull("cover") ? 0 : mJsonObject.optInt("cover");

						//配置了学校名时，只显示学校名包含该名称的公开课
						String approveSchoolName = context.getString(R.string.public_class_show_only_school_name);
						if(!TextUtils.isEmpty(approveSchoolName)){
							if(classInfo.schoolName.contains(approveSchoolName)){
								
								classList.add(classInfo);
							}
						}else{
							classList.add(classInfo);
						}
						Logger.debug("--ReqGetPublicClassList---lisi-------info.subjectName:"+classInfo.subjectName+",schoolName="+approveSchoolName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
