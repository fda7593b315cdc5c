/*
 * Loads the example topics of the micro courses for a grade and a subject (the quick-solve list
 * of the topic section), as topics the topic screen can show.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * subjectCode "all" takes every subject. type 4 asks for the topics of the courses (the only kind
 * asked for). Reports 294 with the topics (possibly none), 295 with the server's getMessage()
 * when it refuses, 296 with a message when the call fails.
 */
public class MicroCourseResponse extends ApiRequest {

	private String grade;
	private String subjectCode;
	private int type;
	private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();

	public MicroCourseResponse(String grade, String subjectCode, int type) {
		super(ServerConfig.getInstance().getPxUrl(MicroCourseResponse.class.toString()));
		this.grade = grade;
		this.subjectCode = subjectCode;
		this.type = type;
	}

	public List<CreateTopicInfo> getTopics() {
		return topics;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("dataType", "course_find_by_grade");
			map.put("grade", grade == null ? "" : grade);
			map.put("subject_type", "all".equals(subjectCode) || subjectCode == null ? "" : subjectCode);
			map.put("type", String.valueOf(type));
			String result = NetworkUtils.post(this, map);
			if (TextUtils.isEmpty(result)) {
				setMessage("加载失败，请检查网络");
				notifyResult(296, this);
				return;
			}
			JSONObject json = new JSONObject(result);
			if (json.optInt("flag", 1) != 0) {
				setMessage(json.isNull("msg") ? "加载失败" : json.optString("msg"));
				notifyResult(295, this);
				return;
			}
			JSONArray array = json.optJSONArray("data");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				CreateTopicInfo topic = new CreateTopicInfo();
				topic.id = o.optInt("id");
				topic.mTopUrlKey = o.optString("topic_url");
				topic.mAnswerUrlKey = o.optString("answer_url");
				topic.mTextAnswer = o.optString("description");
				topic.mKnowledgePoint = o.optString("knowledge_point");
				topic.mSubjectType = o.optString("subject_type");
				topic.mTopicType = o.optString("topic_type");
				topic.mCreateTime = o.optLong("create_time");
				topic.mLastModify = topic.mCreateTime;
				topic.topicSource = "微课";
				topic.mNeedUpload = "false";
				topics.add(topic);
			}
			notifyResult(294, this);
		} catch (Exception e) {
			e.printStackTrace();
			setMessage("加载失败，请检查网络");
			notifyResult(296, this);
		}
	}
}
