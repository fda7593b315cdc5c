/*
 * Holds the server endpoints the app calls and builds request URLs, mostly from one host name.
 * host comes from a system property with a built-in default. Most static URLs are concatenated
 * from it once, when the class is initialized, so assigning host later changes only the URLs that
 * instance getters assemble at call time. Instance state belongs to the lazily created singleton
 * returned by getInstance. It consists of the SubjectManager captured at construction, which
 * supplies the auth and user id query values, a header map, and a few per-instance login and
 * banner URLs.
 */
package com.pridevio.common;

import android.text.TextUtils;


import java.util.HashMap;

public class ServerConfig {

	private static ServerConfig instance = null;
	/**
	 * Read once from a system property, falling back to the default host when the property is
	 * unset; the static strings below copy its value at class initialization.
	 */
	public static String host = System.getProperty("cuotiben.host", "www.app-backend.example");
	public static String fileUploadUrl = "http://" + host + "/LoginServer/servlet/FileUpload";
	public static String versionUpdateUrl = "http://" + host + "/LoginServer/versionUpdateServlet";
    public static String voiceUploadUrl = "http://" + host + "/LoginServer/voiceFileUploadServlet";
    public static String downloadUrlPrefix = "http://" + host + "/LoginServer/downloadServlet/";
    public static String downloadUrl = "http://" + host + "/LoginServer/downloadServlet";
	/**
	 * Takes host's value at class initialization; getAppServletAuthUrl reads this copy instead of
	 * host.
	 */
	public static String hostAlt = host;
	public static String jjwUrl = "http://" + host + "/LoginServer/cth/jjw";
	/**
	 * regUrl and queryIdUrl read the same property as host but with their own defaults. Setting
	 * the property points all three at one server, while leaving it unset gives three different
	 * hosts.
	 */
	public static String regUrl = "http://" + System.getProperty("cuotiben.host", "www.plan-service.example") + "/json/regCthUser";
	/**
	 * getTargetUrl appends a user name or id directly after the trailing slash.
	 */
	public static String queryIdUrl = "http://" + System.getProperty("cuotiben.host", "omp.user-service.example") + "/users/queryIdByUsername/";
	public static int port = 8605;
	public static String appDownloadUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.pridevio.cuotiben";
	public static String fileDownloadUrl = "http://" + host + "/LoginServer/px/file/download.json";

	/**
	 * From here on the static finals are fixed for the life of the process, even if host is
	 * reassigned.
	 */
	public static final String todayInterruptUrl = "http://" + host +"/LoginServer/find_today_interrupt_data.json";

	public static final String baseUrl = "http://" + host;
	public static final String countBySubjectUrl = baseUrl + "/LoginServer/course/countByPupilGroupBySubject.json";
	public static final String countByKnowledgeUrl = baseUrl + "/LoginServer/course/countByPupilGroupByKnowledge.json";
	public static final String findAllByKnowledgeUrl = baseUrl + "/LoginServer/course/findAllByPupilAndKnowledge.json";
	public static final String imTokenUrl = baseUrl + "/LoginServer/im/getToken.json";
	public static final String friendAddUrl = baseUrl + "/LoginServer/friend/add.json";
	public static final String friendDeleteUrl = baseUrl + "/LoginServer/friend/delete.json";
	public static final String requestListUrl = baseUrl + "/LoginServer/friend/getRequestList.json";
	public static final String requestDeleteUrl = baseUrl + "/LoginServer/friend/request/delete.json";
	public static final String friendFindAllUrl = baseUrl + "/LoginServer/friend/findAll.json";
	public static final String requestFindOneUrl = baseUrl + "/LoginServer/friend/request/findOne.json";
	/**
	 * Unlike the static URLs around them, these few are instance fields, reachable only through
	 * getInstance().
	 */
	public final String bannerUrl = baseUrl + "/LoginServer/banner.json";
	public final String loginWithVerifyCodeUrl = baseUrl + "/LoginServer/pupil/loginWithVerifyCode.json";
	public final String loginUrl = baseUrl + "/LoginServer/pupil/login.json";
	public final String updateUrl = baseUrl + "/LoginServer/pupil/update.json";
	public final String forgetPasswordUrl = baseUrl + "/LoginServer/pupil/forgetPassword.json";
	public static final String findMyTeachersUrl = baseUrl + "/LoginServer/friend/findMyTeachers.json";
	//我的群组url
	public static final String teamFindAllUrl = baseUrl + "/LoginServer/im/team/findAll.json";
	//群成员列表url
	public static final String teamMembersUrl = baseUrl + "/LoginServer/im/team/members.json";
	//推荐好友或者老师列表url
	public static final String recommendFriendUrl = baseUrl + "/LoginServer/friend/recommend.json";
	//根据关键字查找用户 
	public static final String searchUserUrl = baseUrl + "/LoginServer/user/searchByKeyword.json";
	//离开群聊
	public static final String teamLeaveUrl = baseUrl + "/LoginServer/im/team/leave.json";
	//我的班级课程数量、学生数量
	public static final String courseNumAndPupilNumUrl = baseUrl + "/LoginServer/user/teacher/courseNumAndPupilNum.json";
	
	//通过手机号添加好友
	public static final String addFriendByPhoneUrl = baseUrl + "/LoginServer/resources/friend/add_friend_by_phonenumber.html?userId=%s&userType=%s&appType=%s";
	
	/**
	 * A String.format template whose two %s slots take userId and userType; the phone-number
	 * template above adds a third slot for appType.
	 */
	public static final String ctbFriendUrl = baseUrl + "/LoginServer/resources/friend/ctb.html?userId=%s&userType=%s&appType=ctb";
	//绑定学校
	public static final String bindSchoolUrl = baseUrl + "/LoginServer/pupil/bindSchool.json";
	public static final String findAllOpenCourseUrl = baseUrl + "/LoginServer/class/findAllOpenCourse.json";
	public static final String openCourseUrl = baseUrl + "/LoginServer/class/openCourse.json";
	
	//班校共享课程分享
	public static final String classSchoolShareUrl = baseUrl + "/LoginServer/resources/class_share/class_school.html?classId=";
	
	/**
	 * Captured once when the singleton is built; the auth and user id in the generated URLs are
	 * read from it on each call.
	 */
	private SubjectManager session = SubjectManager.getInstance();
	
	/**
	 * Filled by putHeader; a repeated key replaces the earlier value.
	 */
	private HashMap<String,String> headers = new HashMap<String,String>();
	
	private ServerConfig() {
		initConfig();
	}
	
	private void initConfig() {
		
	}
	
	public void putHeader(String key , String value) {
		headers.put(key, value);
	}

	public static ServerConfig getInstance() {
		// Synchronizing on the class makes the null check and the creation one atomic step, so
		// concurrent first calls still produce a single instance.
		synchronized (ServerConfig.class) {
			if (instance == null) {
				instance = new ServerConfig();
			}
			return instance;
		}
	}

	/**
	 * The argument is not read. With a non-empty host the result is the appServlet URL plus auth
	 * and id from the session, so auth abc and id 7 end the URL with ?auth=abc&id=7. An empty or
	 * null host falls back to fileUploadUrl.
	 */
	public String getAppServletUrl(String string) {
		if (!TextUtils.isEmpty(host))
			return "http://" + host + "/LoginServer/appServlet" + "?auth=" + session.getAuth() + "&id=" + session.getUserId();
		return fileUploadUrl;
	}

	/**
	 * A non-empty id yields queryIdUrl + id, so id 42 gives a path ending in
	 * /queryIdByUsername/42. A null or empty id yields the appServlet URL without auth.
	 * fileUploadUrl is returned when the chosen base is empty, and the first argument is not read.
	 */
	public String getTargetUrl(String string, String id) {
		if (!TextUtils.isEmpty(id)) {
			if (!TextUtils.isEmpty(queryIdUrl)) {
				return queryIdUrl + id;
			}
		} else {
			if (!TextUtils.isEmpty(host)) {
				return "http://" + host + "/LoginServer/appServlet";
			}
		}
		return fileUploadUrl;
	}
	
	public String getDeviceTokenUploadUrl() {
		// Built from host at call time, so it follows later changes to host.
		return "http://" + ServerConfig.host + "/LoginServer/umeng/upload_device_token.json";
	}

	public String getAppServletAuthUrl(String targetUrl) {
		// Uses hostAlt, so reassigning host alone does not change this URL.
		if (!TextUtils.isEmpty(hostAlt)) {
			return "http://" + hostAlt + "/LoginServer/appServlet?auth=" + session.getAuth() + "&id=" + session.getUserId();
		}
		return fileUploadUrl;
	}

	/**
	 * Same shape as getAppServletUrl but targets the FileUpload path; the argument is not read.
	 */
	public String getFileUploadAuthUrl(String string) {
		if (!TextUtils.isEmpty(host))
			return "http://" + host + "/LoginServer/FileUpload" + "?auth=" + session.getAuth() + "&id=" + session.getUserId();
		return fileUploadUrl;
	}

	public String getStudyPlanGetUrl() {
		// The study-plan getters return a fixed host that does not depend on host or the system
		// property.
		return "http://www.plan-service.example/json/studyPlan/get";
	}

	public String getAppServletBaseUrl() {
		return "http://" + host + "/LoginServer/appServlet";
	}

	public String getStudyPlanFeedbackUrl() {
		return "http://www.plan-service.example/json/studyPlan/postFeedBack";
	}

	public String getStudyPlanAttachmentUrl() {
		return "http://www.plan-service.example/json/studyPlan/uploadAttachment";
	}

	public String getStudyPlanCompletedUrl() {
		return "http://www.plan-service.example/json/studyPlan/completed";
	}
	

	/**
	 * The path argument is not read; an empty host falls back to fileUploadUrl.
	 */
	public String getPxUrl(String path) {
		if (!TextUtils.isEmpty(host))
			return "http://" + host + "/LoginServer/px.json";
		return fileUploadUrl;
	}

	/**
	 * These getters concatenate host at call time, unlike the static finals.
	 */
	public String getRankingAllUrl() {
		return "http://" + host + "/LoginServer/ranking_list_for_all.json";
	}
	public String getRankingClassUrl() {
		return "http://" + host + "/LoginServer/ranking_list_for_class.json";
	}
	
	
	
	public String getZhnlUrl() {
		return "http://" + host + "/LoginServer/study_data/zhnl.json";
	}

	public String getGxnlUrl() {
		return "http://" + host + "/LoginServer/study_data/gxnl.json";
	}

	public String getRankingSubjectKnowledgesUrl() {
		return "http://" + host + "/LoginServer/study_data/ranking_for_subject_knowledges.json";
	}

	public String getGraspTopicDailyUrl() {
		return "http://" + host + "/LoginServer/study_data/count_grasp_topic_daily.json";
	}

	public String getLoginWithVerifyCodeUrl() {
		return "http://" + host + "/LoginServer/pupil/loginWithVerifyCode.json";
	}

	/**
	 * Computed at class initialization like the other static finals, so later changes to host do
	 * not reach it.
	 */
	public static final String scoreUrl = "http://" + host + "/LoginServer/course/score.json";

	/** 评论所有*/
	public static final String commentFindAllUrl = "http://" + host + "/LoginServer/course/comment/findAllByCourse.json";
	public static final String commentAddUrl = "http://" + host + "/LoginServer/course/comment/add.json";

	public static final String pupilFindAllByCoursePushedUrl = "http://" + host + "/LoginServer/pupil/findAllByCoursePushed.json";						//我的课程


	public static final String findAllByStudyPlanPushedUrl = "http://" + host + "/LoginServer/pupil/findAllByStudyPlanPushed.json";
	public static final String findViewListUrl = "http://" + host + "/LoginServer/course/findViewList.json";
	 //删除 推送的 课程
	public static final String stuDeleteUrl = "http://" + host + "/LoginServer/course/stuDelete.json";
	/**
	 * Ends with the courseId parameter name, so callers append the id; the class-sharing URL above
	 * works the same way with classId.
	 */
	public static final String courseIndexUrl = "http://" + host + "/LoginServer/resources/course/index.html"
			+"?courseId=";
}
