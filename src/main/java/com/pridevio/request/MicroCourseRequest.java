/*
 * Fetches micro-course data for a student from one configured endpoint and turns the JSON reply
 * into MicroCourseInfo objects. The constructor fixes the student, the request type and the course
 * id. The setters for page, class, keyword and the today flag only take effect if called before
 * run. run picks one of four query shapes by requestType. List replies go through parseCourseArray
 * or parseCourses into courseList, and a detail reply goes through parseCourseDetail into course;
 * callers read both through the getters after the result code is passed to notifyResult.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroCourseRequest extends ApiRequest{ 
	/**
	 * Holds the type 2 detail result; parseCourses also reassigns it for each element it builds,
	 * so after a keyword search it refers to the last course parsed.
	 */
	private MicroCourseInfo course  ;
	/**
	 * Stays null until a list reply with a non-empty data array is parsed; parseCourseArray
	 * appends to it, so running the same instance again adds the new page after the old entries.
	 */
	private List<MicroCourseInfo> courseList  ; 

	private String keyword;
	private int pageNum;
	/**
	 * Fixed page size sent as _pageSize for types 1 and 3; type 5 sends no paging fields.
	 */
	private int pageSize = 5 ;
	private int studentId ;
	private int classId;
	/**
	 * Selects the query in run: 1 student list, 2 single course, 3 class list, 5 keyword search.
	 * The constructor always overwrites this default, and any other value makes run return without
	 * posting or notifying.
	 */
	private int requestType = 1 ;
	private int courseId = 0 ;
	/**
	 * Only type 1 reads this: true sends isToday=1 and leaves out is_draft, false sends isToday=0
	 * with is_draft=0.
	 */
	private boolean today ;

	public MicroCourseRequest(int studentId,int type,int courId)
	{
		// The endpoint is looked up by the string form of this class, so every request type posts
		// to the same URL and differs only in its dataType and other parameters.
		super(ServerConfig.getInstance().getPxUrl(MicroCourseRequest.class.toString())) ;
		this.studentId   = studentId;	
		this.requestType    = type ; 
		this.courseId = courId;
	}
	public boolean getToday() {
		return today;
	}
	public void setToday(boolean today) {
		this.today = today;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	/**班级id**/
	public void setClassId(int classId) {
		this.classId = classId;
	}
	public List<MicroCourseInfo> getCourseList() {
		return courseList;
	}
	public MicroCourseInfo getCourse() {
		return course;
	}
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	@Override
	public void run() 
	{
		// Set only after a success code is sent, so the failure code below follows on the normal
		// path only when no success was reported.
		boolean successed         = false; 
		if(requestType ==  1){
			try {
				Map<String,String> map = new HashMap<String, String>();
				map.put("dataType", "course_find_by_stu");
				map.put("stu_id", String.valueOf(studentId));
				map.put("_pageNum", String.valueOf(pageNum));
				map.put("_pageSize", String.valueOf(pageSize));
				if(!today) map.put("is_draft", "0");
				map.put("isToday", today?"1":"0");
				Logger.debug("zhangsan--ReqGetMicroInfo----------map:"+map);
				
				String result = NetworkUtils.post(this, map);
				Logger.debug("zhangsan--ReqGetMicroInfo----------result:"+result);
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					// Defaults to 1 so a reply with no flag or a null flag counts as failure; for
					// example a reply holding only a data array yields 206.
					int flag = 1;
					if(!jsonObject.isNull("flag")){
						flag = jsonObject.optInt("flag");
					}
					if(flag == 0){//请求成功
						
						// parseCourseArray catches its own exceptions, so a malformed entry stops
						// parsing but the request still reports 205 with the entries added before
						// it.
						parseCourseArray(jsonObject);
						notifyResult(205, this);
						successed = true;
					}
				}
				if(!successed){
					notifyResult(206, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				notifyResult(206, this);
			}	
		}
		else if(this.requestType == 2 ){
			try {
				Map<String,String> map = new HashMap<String, String>();
				// Detail query for the course id given to the constructor; here the student id
				// goes as pupilId instead of stu_id.
				map.put("dataType", "course_find_one");
				map.put("course_id", String.valueOf(courseId));//课程ID
				map.put("pupilId", String.valueOf(studentId));
				Logger.debug("zhangsan---ReqGetMicroInfo----type2------map:"+map);
				
				String result = NetworkUtils.post(this, map);
				Logger.debug("zhangsan---ReqGetMicroInfo----type2------result:"+result);
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int flag = 1;
					if(!jsonObject.isNull("flag")){
						flag = jsonObject.optInt("flag");
					}
					if(flag == 0){//请求成功
						
						// parseCourseDetail swallows every exception, so 207 is reported even when
						// data is missing or only partly read, and course may then be null or hold
						// earlier values.
						parseCourseDetail(jsonObject);
						notifyResult(207, this);
						successed = true;
					}
				}
				if(!successed){
					notifyResult(208, this);
				}
			}catch (Exception e) {e.printStackTrace();notifyResult(208, this);}

		}else if(requestType ==  3){
			try {
				Map<String,String> map = new HashMap<String, String>();
				// Same list query as type 1 but narrowed by class_id, always with is_draft=0 and
				// no isToday field; it shares the 205/206 codes with type 1.
				map.put("dataType", "course_find_by_stu");
				map.put("stu_id", String.valueOf(studentId));
				map.put("class_id", String.valueOf(classId));//班级id
				map.put("is_draft", "0");
				map.put("_pageNum", String.valueOf(pageNum));
				map.put("_pageSize", String.valueOf(pageSize));
				Logger.debug("info----333------map = "+map);
				
				String result = NetworkUtils.post(this, map);
				Logger.debug("info----333------result = "+result);
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int flag = 1;
					if(!jsonObject.isNull("flag")){
						flag = jsonObject.optInt("flag");
					}
					if(flag == 0){//请求成功
						
						parseCourseArray(jsonObject);
						notifyResult(205, this);
						successed = true;
					}
				}
				if(!successed){
					notifyResult(206, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				notifyResult(206, this);
			}	
		}else if(requestType ==  5){
			// Keyword search with no paging fields; the map holds the keyword exactly as set,
			// including null.
			Map<String,String> map = new HashMap<String, String>();
			map.put("dataType", "course_find_by_stu");
			map.put("stu_id", String.valueOf(studentId));
			map.put("keyword", keyword);
			try {
				Logger.debug("info--ReqGetMicroInfo----5----map = "+map);
				String result = NetworkUtils.post(this, map);
				Logger.debug("info--ReqGetMicroInfo----5----result = "+result);
				if(!TextUtils.isEmpty(result)){ 
					JSONObject jsonObject = new JSONObject(result) ;
					int flag = 1;
					if(!jsonObject.isNull("flag")){
						flag = jsonObject.optInt("flag");
					}
					if(flag == 0){
						// getJSONArray throws when data is absent or not an array, which lands in
						// the catch and yields 206. An empty array skips parsing but still reports
						// 205, leaving courseList as it was.
						JSONArray jArray  = jsonObject.getJSONArray("data")            ;
						if(jArray != null && jArray.length()  > 0)
						{
							parseCourses(jArray);
						}
						notifyResult(205, this);
						successed = true;
					}
				}
				// Reached when the flag was not 0 or the reply was empty; the catch below also
				// checks successed, so a throw after 205 was sent adds no 206.
				if(!successed){
					notifyResult(206, this);
				}
			} catch (Exception e) {e.printStackTrace();if(!successed) notifyResult(206, this);}

		}

	}
	/**
	 * Builds a fresh courseList from a search result, replacing any earlier list. It reads
	 * snake_case keys, including video_ids, video_paths, price and course_code, which
	 * parseCourseArray does not read. A missing id becomes 1 and a missing user_id 0 here, against
	 * -1 for both in parseCourseArray.
	 */
	void parseCourses(JSONArray jArray) 
	{
		courseList  = new ArrayList<MicroCourseInfo>();
		// Same as i < length. Each element has its own try, so one bad element is skipped and the
		// rest are still added.
		for (int i=0;i<=jArray.length()-1;i++) 
		{
			// Assigned to the shared field before the element is read, so if getJSONObject fails
			// the field holds an empty course that is not in the list.
			course = new MicroCourseInfo();
			try {
				JSONObject jsonClass = jArray.getJSONObject(i) ;
				course.courseId       = jsonClass.isNull("id") ? 1 : jsonClass.optInt("id")             ; //课程ID
				course.createTime= jsonClass.isNull("create_time") ? 0 : jsonClass.optLong("create_time")             ; //创建时间
				course.description     = jsonClass.isNull("description") ? "" : jsonClass.optString("description")     ; //课程描述
				course.title           = jsonClass.isNull("title") ? "" : jsonClass.optString("title")          ; //课程标题
				course.videoIds      = jsonClass.isNull("video_ids") ? "" : jsonClass.optString("video_ids")            ; //子视频IDs
				course.videoPaths      = jsonClass.isNull("video_paths") ? "" : jsonClass.optString("video_paths")            ; //录像路径集合
				course.knowledgePoint  = jsonClass.isNull("knowledge_point") ? "" : jsonClass.optString("knowledge_point")    ; //知识点
				course.userId          = jsonClass.isNull("user_id") ? 0 : jsonClass.optInt("user_id")                ; //用户ID
				course.headUrlId          = jsonClass.isNull("headerPicture") ? -1 : jsonClass.optInt("headerPicture")                ; //用户头像
				course.questionIds     = jsonClass.isNull("question_ids") ? "" : jsonClass.optString("question_ids")         ; //题目集合
				course.coverId         = jsonClass.isNull("cover_id") ? "" : jsonClass.optString("cover_id")                ; //封面mediaID
				course.subjectName     = jsonClass.isNull("subject_name") ? "" : jsonClass.optString("subject_name")         ; //课程科目
				course.price           = jsonClass.isNull("price") ? 0 : jsonClass.optDouble("price")  ; //价格
				course.courseCode      = jsonClass.isNull("course_code") ? "" : jsonClass.optString("course_code")          ; //课程编号
				course.sendUserName    = jsonClass.isNull("createUsername") ? "" : jsonClass.optString("createUsername") ; //用户发表名字
				// A missing score becomes -1, while a missing totalScore becomes the string "0"
				// rather than a number.
				course.score     = jsonClass.isNull("score") ? -1 : jsonClass.optInt("score")  ; //分数
				course.totalScore      = jsonClass.isNull("totalScore") ? "0" : jsonClass.optString("totalScore")            ; //总分值
				course.numberOfVotes      = jsonClass.isNull("numberOfVotes") ? 0 : jsonClass.optInt("numberOfVotes")  ; //投票人数
				courseList.add(course) ;
			} catch (Exception e)  {e.printStackTrace();}
		}
	}
	/**
	 * 获取课程列表
	 */
	private void parseCourseArray(JSONObject jsonObject){
		// Appends one MicroCourseInfo per element of data; a missing, null or empty data array
		// leaves courseList untouched and possibly null. A single try wraps the whole loop, so the
		// first element that fails to read ends parsing and drops every later element.
		try {
			if((!jsonObject.isNull("data"))){
				
				JSONArray courseArray = jsonObject.getJSONArray("data");
				if(courseArray != null && courseArray.length() > 0){
					// Created lazily and never cleared, which is why repeated pages on one
					// instance accumulate.
					if(courseList == null){
						courseList = new ArrayList<MicroCourseInfo>();
						
					}
					for (int i = 0; i < courseArray.length(); i++) {
						
						MicroCourseInfo courseInfo = new MicroCourseInfo();
						JSONObject mJsonObject = courseArray.getJSONObject(i);
						
						courseInfo.subjectName = mJsonObject.isNull("subject_name") ? "" : mJsonObject.optString("subject_name");
						// A missing user_id or id becomes -1 here.
						courseInfo.userId = mJsonObject.isNull("user_id") ?-1 : mJsonObject.optInt("user_id");
						courseInfo.description = mJsonObject.isNull("description")?"" : mJsonObject.optString("description");
						courseInfo.headUrlId = mJsonObject.isNull("headerPicture")?-1 : mJsonObject.optInt("headerPicture");
						courseInfo.sendUserName = mJsonObject.isNull("createUsername") ? "" :mJsonObject.optString("createUsername");
						courseInfo.courseId = mJsonObject.isNull("id") ? -1 :mJsonObject.optInt("id");
						courseInfo.coverId = mJsonObject.isNull("cover_id") ? "" :mJsonObject.optString("cover_id");
						courseInfo.createTime = mJsonObject.isNull("create_time") ? 0 :mJsonObject.optLong("create_time");
						courseInfo.questionIds = mJsonObject.isNull("question_ids") ? "" :mJsonObject.optString("question_ids");
						courseInfo.title = mJsonObject.isNull("title") ?"" : mJsonObject.optString("title");
						courseInfo.knowledgePoint = mJsonObject.isNull("knowledge_point") ? "":mJsonObject.optString("knowledge_point");
						courseInfo.score = mJsonObject.isNull("score") ? -1 : mJsonObject.optInt("score");
						courseInfo.totalScore = mJsonObject.isNull("totalScore") ? "0" : mJsonObject.optString("totalScore");
						courseInfo.numberOfVotes = mJsonObject.isNull("numberOfVotes") ? 0 : mJsonObject.optInt("numberOfVotes");
						courseList.add(courseInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 课程详情
	 * @param jsonObject
	 */
	private void parseCourseDetail(JSONObject jsonObject){
		// Fills course from a single data object with camelCase keys, unlike the snake_case list
		// keys. An existing course is updated in place; every field read here is reassigned except
		// userType, so an unknown or missing role keeps the previous userType.
		try {
			if(jsonObject != null && (!jsonObject.isNull("data"))){
				JSONObject mJsonObject = jsonObject.optJSONObject("data");
				if(course == null){
					course = new MicroCourseInfo();
				}
				course.courseId = mJsonObject.isNull("id") ? 1: mJsonObject.optInt("id");
				course.createTime = mJsonObject.isNull("createTime") ? 0: mJsonObject.optLong("createTime");
				course.userId = mJsonObject.isNull("userId") ? 1: mJsonObject.optInt("userId");
				course.headUrlId = mJsonObject.isNull("headerPicture") ? -1: mJsonObject.optInt("headerPicture");
				Logger.debug("zhangsan---ReqGetMicroInfo---hhh-info.headUrlId="+course.headUrlId+",subjectName="+course.subjectName);
				String userType = mJsonObject.isNull("userType") ?"" :mJsonObject.optString("userType");
				if(!TextUtils.isEmpty(userType)){
					// Maps the role text to a code: teacher 1, head_master 2, edu_admin 3. Any
					// other text leaves userType unchanged.
					if("teacher".equals(userType)){
						course.userType = 1;
					}else if("head_master".equals(userType)){
						course.userType = 2;
					}else if("edu_admin".equals(userType)){
						course.userType = 3;
					}
				}
				course.title = mJsonObject.isNull("title") ?"" : mJsonObject.optString("title");
				course.description = mJsonObject.isNull("description")?"" : mJsonObject.optString("description");
				course.questionIds = mJsonObject.isNull("questionIds") ? "" :mJsonObject.optString("questionIds");
				course.coverId = mJsonObject.isNull("coverId") ? "" :mJsonObject.optString("coverId");
				course.subjectName = mJsonObject.isNull("subjectName") ? "" :mJsonObject.optString("subjectName");
				course.knowledgePoint = mJsonObject.isNull("knowledgePoint") ? "":mJsonObject.optString("knowledgePoint");
				course.videoIds =  mJsonObject.isNull("videoIds") ? "" :mJsonObject.optString("videoIds");
				
				course.price = mJsonObject.isNull("price") ?0 : mJsonObject.optDouble("price");
				boolean isDraft = mJsonObject.isNull("isDraft") ? false : mJsonObject.optBoolean("isDraft");
				// isDraft true stores 0, while false or missing stores 1, so readers of
				// course.isDraft see 1 for a non-draft course.
				course.isDraft = isDraft?0:1;
				course.courseCode = mJsonObject.isNull("courseCode") ?"" :mJsonObject.optString("courseCode");
				course.videoPaths = mJsonObject.isNull("videoPaths")?"" :mJsonObject.optString("videoPaths");
				
				// The poster's name comes from realname here, while list entries take it from
				// createUsername.
				course.sendUserName = mJsonObject.isNull("realname") ? "" : mJsonObject.optString("realname");
				course.sendUserSchool = mJsonObject.isNull("schoolName") ? "" : mJsonObject.optString("schoolName");
				
				course.score = mJsonObject.isNull("score") ? -1 : mJsonObject.optInt("score");
				course.totalScore = mJsonObject.isNull("totalScore") ? "0" : mJsonObject.optString("totalScore");
				course.numberOfVotes = mJsonObject.isNull("numberOfVotes") ? 0 : mJsonObject.optInt("numberOfVotes");
			}
		} catch (Exception e) {
		}
	}

}
