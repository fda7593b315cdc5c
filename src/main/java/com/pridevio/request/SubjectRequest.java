/*
 * Either lists a user's subjects or adds one subject for them, chosen by the action passed to the
 * constructor. Both paths post a single form field, params, holding a JSON object with a dataType
 * and the user id. With action 1, the subjects array of a flag-0 reply is read into subjectList
 * and saved for the user before 105; any other action only checks the flag. Every failure,
 * including a null reply or an exception, reports 106.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectRequest extends ApiRequest {

	private int userId = -1;
	private UserInfo user;
	/**
	 * 1 means fetch; every other value means add.
	 */
	private int action = -1;
	private SubjectInfo subjectInfo;
	private List<SubjectInfo> subjectList = new ArrayList<SubjectInfo>();


	public SubjectRequest(int userId, int action, UserInfo user) {
		super(ServerConfig.getInstance().getAppServletUrl(SubjectRequest.class.toString()));
		this.userId = userId;
		this.action = action;
		this.user = user;
	}

	/**
	 * Must be called before run for any action other than 1, since the add path reads this
	 * object's fields and a null here throws into the catch, reporting 106.
	 */
	public void setSubjectInfo(SubjectInfo subjectInfo) {
		this.subjectInfo = subjectInfo;
	}

	@Override
	public void run() {
		try {
			String jsonStr;
			HashMap<String, String> map = new HashMap<String, String>();

			JSONObject params = new JSONObject();
			if (action == 1) {
				params.put("dataType", "getSubjects");
				params.put("userId", userId);
				// For users whose grade is one of these two names, getAll asks the server for the
				// full subject set.
				if (user != null && !TextUtils.isEmpty(user.grade) && (user.grade.equals("托福") || user.grade.equals("雅思"))) {
					params.put("getAll", true);
				}

				map.put("params", params.toString());
			} else {
				params.put("dataType", "addSubject");
				params.put("userId", userId);
				params.put("subjectType", subjectInfo.subjectType);
				params.put("subjectName", subjectInfo.subjectName);

				map.put("params", params.toString());
			}

			Logger.log("---ReqGetSubjects-----map=" + map);
			jsonStr = NetworkUtils.post(this, map);
			Logger.log("---ReqGetSubjects-----result=" + jsonStr);
			if (action == 1) {
				if (jsonStr != null) {
					JSONObject jsonObject = new JSONObject(jsonStr);
					int flag = jsonObject.isNull("flag")?1:jsonObject.optInt("flag");
					if (flag == 0) {
						JSONArray subjects = jsonObject.optJSONArray("subjects");//JSONObject返回的数据是个对象，JSONArray返回的是个JSONArray数组对象
						if (null != subjects) {
							int len = subjects.length();
							JSONObject job = null;
							for (int i = 0; i < len; i++) {
								job = subjects.getJSONObject(i);
								SubjectInfo subjectInfo=new SubjectInfo();
								// Response keys here are all lower case, unlike the camel-case
								// names sent in the add request.
								subjectInfo.subjectType=job.isNull("subjecttype")?"":job.optString("subjecttype");
								subjectInfo.subjectName=job.isNull("subjectname")?"":job.optString("subjectname");
								subjectList.add(subjectInfo);
							}
						}
						// Runs even when subjects is absent, in which case an empty list is saved
						// for the user.
						CommonUtils.saveSubjects(subjectList, user);
						notifyResult(105, this);
					} else {
						notifyResult(106, this);
					}

				} else {
					notifyResult(106, this);
				}

			} else {
				if (jsonStr != null) {
					JSONObject jsonObject = new JSONObject(jsonStr);
					int flag = jsonObject.isNull("flag")?1:jsonObject.optInt("flag");
					notifyResult(flag == 0 ? 105 : 106, this);
				} else {
					notifyResult(106, this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(106, this);
		}
	}

}
