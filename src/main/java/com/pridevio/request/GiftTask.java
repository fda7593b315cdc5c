/*
 * Sends one "params" JSON post to the app servlet, with dataType "getTopicDetail" when type is 3
 * and "getTopics" for any other type, then parses the "result" field into either one detailed
 * CreateTopicInfo or a list. In the list path each topic is saved through DataManager before it
 * joins the list, so topics parsed before a later failure stay stored even though the fail code is
 * sent. A server refusal whose msg is "NO_AUTH" reports 185 on both paths. For type 3, setTopicId
 * must be called before run; otherwise a null topicId is posted.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.data.DataManager;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches topics from the server. Type 0 downloads a user's topics (of one subject, or all for a
 * null subject), saves them locally and reports 113, or 114 when there are none or the call
 * fails. Type 3 fetches one topic's detail (study plans, micro courses, similar count) and
 * reports 201, or 202.
 */
public class GiftTask extends ApiRequest {

	private Context context;
	private int userId;
	private String subjectType;
	/**
	 * Only 3 picks the detail path; 0 and every other value take the list path.
	 */
	private int type;
	private String topicId;
	/**
	 * Never cleared, so running the same instance twice appends the second download to the first.
	 */
	private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
	private CreateTopicInfo topicInfo;

	public GiftTask(Context context, int userId, String subjectType, int type) {
		this.context = context;
		this.userId = userId;
		this.subjectType = subjectType;
		this.type = type;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public List<CreateTopicInfo> getTopics() {
		return topics;
	}

	public CreateTopicInfo getTopicInfo() {
		return topicInfo;
	}

	@Override
	public void run() {
		// With type 3 the codes are 201/202; any other type gets 113/114.
		int ok = type == 3 ? 201 : 113;
		int fail = type == 3 ? 202 : 114;
		try {
			// Built at run time rather than in the constructor, so it reflects the server
			// configuration current when the task runs.
			setUrl(ServerConfig.getInstance().getAppServletUrl(GiftTask.class.toString()));
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject params = new JSONObject();
			params.put("userId", userId);
			if (type == 3) {
				params.put("dataType", "getTopicDetail");
				params.put("topicId", topicId);
			} else {
				params.put("dataType", "getTopics");
				// A null subject goes out as "", the form the class comment gives for asking for
				// all subjects.
				params.put("subjectType", subjectType == null ? "" : subjectType);
			}
			map.put("params", params.toString());
			String result = NetworkUtils.post(this, map);
			if (TextUtils.isEmpty(result)) {
				notifyResult(fail, this);
				return;
			}
			JSONObject json = new JSONObject(result);
			if (json.optInt("flag", 1) != 0) {
				// A refusal for missing authorization is told apart from other failures, so
				// listeners can react to 185 separately from the fail code.
				if ("NO_AUTH".equals(json.optString("msg"))) {
					notifyResult(185, this);
				} else {
					notifyResult(fail, this);
				}
				return;
			}
			if (type == 3) {
				// getJSONObject throws when "result" is missing or not an object, and the catch
				// below turns that into 202.
				topicInfo = parseDetail(json.getJSONObject("result"));
				notifyResult(ok, this);
				return;
			}
			JSONArray array = json.optJSONArray("result");
			DataManager dataManager = ClientApplication.getInstance().getDataManager();
			for (int i = 0; array != null && i < array.length(); i++) {
				CreateTopicInfo topic = parseTopic(array.getJSONObject(i));
				// Saved before being added, so the local store holds each parsed topic even when
				// the listener only sees the fail code.
				dataManager.saveTopic(context, topic, false);
				topics.add(topic);
			}
			// A successful reply with no topics still reports 114; for example an empty "result"
			// array gives 114, not 113.
			notifyResult(topics.isEmpty() ? fail : ok, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(fail, this);
		}
	}

	/** Reads a topic under the keys TopicUploadRequest sends it with. */
	private CreateTopicInfo parseTopic(JSONObject o) {
		CreateTopicInfo t = new CreateTopicInfo();
		t.id = o.optInt("id");
		t.mTopUrlKey = o.optString("topicurl");
		t.mAnswerUrlKey = o.optString("answerurl");
		t.mTextAnswer = o.optString("textanswer");
		t.mTopicType = o.optString("topictype");
		t.mKnowledgePoint = o.optString("knowledgepoint");
		t.mFaultAnilysis = o.optString("faultanilysis");
		t.mImportance = o.optString("importance");
		t.mErrorNum = o.optInt("errornum");
		t.mSummarize = o.optString("surmmarize");
		t.mSubjectType = o.optString("subjecttype");
		t.mCreateTime = o.optLong("createTime");
		t.mLastModify = o.optLong("lastmodify");
		t.mTopicBitmapUploaded = o.optInt("topicUploaded");
		t.mAnswerBitmapUploaded = o.optInt("anwserUploaded");
		t.mIsParentTopic = o.optInt("isParentTopic");
		t.mTopicCategory = o.optString("topicCategory");
		t.isLearn = o.optInt("isLearn");
		t.isDraft = o.optInt("isDraft");
		t.topicSource = o.optString("topicSource");
		t.mVoiceMsgTime = o.optString("voiceMsgTime");
		t.mVoiceMsgUrl = o.optString("voiceMsgUrl");
		t.topicTag = o.optString("topicTag");
		// Marks the downloaded copy as already on the server; the field holds the string "false",
		// not a boolean.
		t.mNeedUpload = "false";
		return t;
	}

	private CreateTopicInfo parseDetail(JSONObject o) {
		CreateTopicInfo t = parseTopic(o);
		// Starts from the plain topic fields and adds the detail-only parts; missing arrays leave
		// the two lists empty but not null.
		t.similarTopicCount = o.optInt("similarTopicCount");
		t.microCourses = new ArrayList<MicroCourseInfo>();
		JSONArray courses = o.optJSONArray("microCourses");
		for (int i = 0; courses != null && i < courses.length(); i++) {
			JSONObject c = courses.optJSONObject(i);
			MicroCourseInfo course = new MicroCourseInfo();
			course.courseId = c.optInt("id");
			course.title = c.optString("title");
			course.subjectName = c.optString("subjectName");
			course.knowledgePoint = c.optString("knowledgePoint");
			t.microCourses.add(course);
		}
		t.studyPlanInfos = new ArrayList<StudyPlanInfoForNew>();
		JSONArray plans = o.optJSONArray("studyPlans");
		for (int i = 0; plans != null && i < plans.length(); i++) {
			// Each plan entry is read by StudyPlanListRequest's own reader, so plans here share
			// that request's parsing.
			t.studyPlanInfos.add(StudyPlanListRequest.readPlan(plans.optJSONObject(i)));
		}
		return t;
	}
}
