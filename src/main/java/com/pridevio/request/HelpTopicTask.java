/*
 * Runs one of four urgent-topic requests chosen by the constructor's type: 1 adds a topic, 2 lists
 * a student's topics, 3 deletes a topic, and 4 lists a student's topics within a class. run builds
 * the form fields for that type, posts them, and maps the reply's flag to a success or failure
 * code for notifyResult. The two listing types parse the reply's data array into helpInfos, which
 * getHelpInfos returns. Failure text from the server is stored in errorMsg.
 */
package com.pridevio.request;

import android.util.Log;

import com.pridevio.common.HelpInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpTopicTask extends ApiRequest{
	
	/**
	 * Each task sets only one of topicId and studentId; the other stays -1.
	 */
	private long topicId = -1;
	private long studentId = -1;
	private int classId;
	private int requestType = -1;//1 表示加急，2 表示请求所有，3 表示删除请求，4 表示按班级请求所有
	
	private String errorMsg = "";
	
	private List<HelpInfo> helpInfos;
	
	/**
	 * The id goes to topicId for types 1 and 3 and to studentId for types 2 and 4; e.g. new
	 * HelpTopicTask(42, 3) deletes topic 42 and leaves studentId at -1. Any other type stores
	 * neither id.
	 */
	public HelpTopicTask(long id, int type) {
		super(ServerConfig.getInstance().getPxUrl(HelpTopicTask.class.toString()));
		if(type == 1 || type == 3){
			this.topicId = id;
		}else if(type == 2 || type == 4){
			this.studentId = id;
		}
		this.requestType = type;
	}
	
	/**
	 * Only type 4 sends classId, so call this before run; otherwise the default 0 is posted.
	 */
	public void setClassId(int classId){
		this.classId = classId;
	}
	
	public String getErrorMsg(){
		return errorMsg;
	}
	
	/**获取topicID
	 */
	public long getTopicId(){
		return topicId;
	}
	
	public List<HelpInfo> getHelpInfos(){
		return helpInfos;
	}
	
	@Override
	public void run(){
		try {
			Map<String, String> map = new HashMap<String, String>();
			if(requestType == 1){
				map.put("dataType", "urgent_topic_add");
				map.put("topic_id", String.valueOf(topicId));
			}else if(requestType == 2){
				map.put("dataType", "urgent_topic_find_all_by_student");
				map.put("student_id", String.valueOf(studentId));
			}else if(requestType == 3){
				map.put("dataType", "urgent_topic_delete");
				map.put("topic_id", String.valueOf(topicId));
			}else if(requestType == 4){
				// Type 4 reuses type 2's dataType and differs only in the added class_id field.
				map.put("dataType", "urgent_topic_find_all_by_student");
				map.put("class_id", String.valueOf(classId));
				map.put("student_id", String.valueOf(studentId));
			}
			Log.d("jiangbiao", "----------------help map:" + map.toString());
			String result = NetworkUtils.post(this, map);
			Log.d("jiangbiao", "----------------help result:" + result);
			// Only null is checked here. An empty reply makes the JSONObject constructor throw,
			// and the catch then passes the same failure code.
			if(requestType == 1){
				if(result != null){
					JSONObject jsonObject = new JSONObject(result);
					int flag = 1;
					flag = jsonObject.isNull("flag") ? 1 : jsonObject.optInt("flag");
					if(flag == 0){
						notifyResult(190,this);
					}else if(flag == 1){
						errorMsg = jsonObject.isNull("msg") ? "" : jsonObject.optString("msg");
						notifyResult(189,this);
					}
				}else{
					notifyResult(189,this);
				}
			}else if(requestType == 2){
				if(result != null){
					JSONObject jsonObject = new JSONObject(result);
					int flag = 1;
					flag = jsonObject.isNull("flag") ? 1 : jsonObject.optInt("flag");
					if(flag == 0){
						JSONArray helpArray = jsonObject.optJSONArray("data");
						parseHelpInfos(helpArray);
						notifyResult(192,this);
					}else if(flag == 1){
						errorMsg = jsonObject.isNull("msg") ? "" : jsonObject.optString("msg");
						notifyResult(191,this);
					}
				}else{
					notifyResult(191,this);
				}
			}else if(requestType == 3){
				if(result != null){
					JSONObject jsonObject = new JSONObject(result);
					int flag = 1;
					flag = jsonObject.isNull("flag") ? 1 : jsonObject.optInt("flag");
					if(flag == 0){
						notifyResult(203,this);
					}else if(flag == 1){
						errorMsg = jsonObject.isNull("msg") ? "" : jsonObject.optString("msg");
						notifyResult(204,this);
					}
				}else{
					notifyResult(204,this);
				}
			}else if(requestType == 4){
				if(result != null){
					JSONObject jsonObject = new JSONObject(result);
					int flag = 1;
					flag = jsonObject.isNull("flag") ? 1 : jsonObject.optInt("flag");
					// Type 4 shares type 2's codes, 192 for success and 191 for failure.
					if(flag == 0){
						JSONArray helpArray = jsonObject.optJSONArray("data");
						parseHelpInfos(helpArray);
						notifyResult(192,this);
					}else if(flag == 1){
						errorMsg = jsonObject.isNull("msg") ? "" : jsonObject.optString("msg");
						notifyResult(191,this);
					}
				}else{
					notifyResult(191,this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Chooses the failure code by type: 1 gives 189, 3 gives 204, and 2, 4 or any other
			// type give 191.
			notifyResult(requestType == 1 ? 189 : (requestType == 3 ? 204 : 191),this);
		}
	}
	
	/**
	 * Appends to helpInfos and creates the list on first use, so a second run of the same task
	 * adds to the earlier entries. A null array leaves helpInfos null if nothing was parsed
	 * before.
	 */
	private void parseHelpInfos(JSONArray array){
		if(array != null){
			int length = array.length();
			if(helpInfos == null){
				helpInfos = new ArrayList<HelpInfo>();
			}
			for(int i=0;i<length;i++){
				try {
					// An element that is not an object is skipped, and the loop goes on to the
					// next index.
					JSONObject jsonObject = array.getJSONObject(i);
					HelpInfo helpInfo = new HelpInfo();
					// Each missing or null field gets a default: -1 for ids, an empty string for
					// text, 0 for times and counts, and false for teachFlag.
					helpInfo.topicId = jsonObject.isNull("topicId") ? -1 : jsonObject.optInt("topicId");
					helpInfo.topicUrl = jsonObject.isNull("topicUrl") ? "" : jsonObject.optString("topicUrl");
					helpInfo.knowledgePoint = jsonObject.isNull("knowledgePoint") ? "" : jsonObject.optString("knowledgePoint");
					helpInfo.createTime = jsonObject.isNull("createTime") ? 0 : jsonObject.optLong("createTime");
					helpInfo.pupilId = jsonObject.isNull("pupilId") ? -1 : jsonObject.optInt("pupilId");
					helpInfo.pupilUsername = jsonObject.isNull("pupilUsername") ? "" : jsonObject.optString("pupilUsername");
					helpInfo.pupilHeaderPic = jsonObject.isNull("pupilHeaderPic") ? "" : jsonObject.optString("pupilHeaderPic");
					helpInfo.addSpokenTime = jsonObject.isNull("addSpokenTime") ? 0 : jsonObject.optLong("addSpokenTime");
					helpInfo.addUrgentTime = jsonObject.isNull("addUrgentTime") ? 0 : jsonObject.optLong("addUrgentTime");
					helpInfo.teachFlag = jsonObject.isNull("teachFlag") ? false : jsonObject.optBoolean("teachFlag");
					helpInfo.subjectType = jsonObject.isNull("subjectType") ? "" : jsonObject.optString("subjectType");
					helpInfo.subjectName = jsonObject.isNull("subjectName") ? "" : jsonObject.optString("subjectName");
					helpInfo.studyPlanNum = jsonObject.isNull("studyPlanNum") ? 0 : jsonObject.optInt("studyPlanNum");
					helpInfo.courseNum = jsonObject.isNull("courseNum") ? 0 : jsonObject.optInt("courseNum");
					helpInfos.add(helpInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
