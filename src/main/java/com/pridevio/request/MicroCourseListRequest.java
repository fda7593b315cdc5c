/*
 * Lists the micro courses pushed to a pupil that treat one knowledge point (of one subject, or of
 * any subject), for the knowledge filter of the course search.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the courses as MicroCourseRequest's keyword search does. Reports 338 with the list
 * (getCourseList, possibly empty), or 339 with getErrorMessage().
 */
public class MicroCourseListRequest extends MicroCourseRequest {

	private int pupilId;
	private String subjectName;
	private String knowledge;
	private String errorMessage = "获取微课失败";

	public MicroCourseListRequest(int pupilId, String subjectName, String knowledge) {
		super(pupilId, 0, 0);
		setUrl(ServerConfig.findAllByKnowledgeUrl);
		this.pupilId = pupilId;
		this.subjectName = subjectName;
		this.knowledge = knowledge;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("pupilId", String.valueOf(pupilId));
			map.put("subjectName", subjectName == null ? "" : subjectName);
			map.put("knowledge", knowledge == null ? "" : knowledge);
			String result = NetworkUtils.post(this, map);
			if (TextUtils.isEmpty(result)) {
				notifyResult(339, this);
				return;
			}
			JSONObject json = new JSONObject(result);
			if (json.optInt("flag", 1) != 0) {
				errorMessage = json.isNull("msg") ? errorMessage : json.optString("msg");
				notifyResult(339, this);
				return;
			}
			JSONArray array = json.optJSONArray("data");
			parseCourses(array == null ? new JSONArray() : array);
			notifyResult(338, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(339, this);
		}
	}
}
