/*
 * Loads the study plans (学习单) the pupil's teachers pushed to the pupil.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reports 364 with getStudyPlans() (newest first, possibly empty), or 365 when the call fails. */
public class StudyPlanListRequest extends ApiRequest {

	private int pupilId;
	private List<StudyPlanInfoForNew> studyPlans = new ArrayList<StudyPlanInfoForNew>();

	public StudyPlanListRequest(int pupilId) {
		super(ServerConfig.findAllByStudyPlanPushedUrl);
		this.pupilId = pupilId;
	}

	public List<StudyPlanInfoForNew> getStudyPlans() {
		return studyPlans;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", String.valueOf(pupilId));
			String result = NetworkUtils.post(this, map);
			JSONObject json = TextUtils.isEmpty(result) ? null : new JSONObject(result);
			if (json == null || json.optInt("flag", 1) != 0) {
				notifyResult(365, this);
				return;
			}
			JSONArray data = json.optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				studyPlans.add(readPlan(data.getJSONObject(i)));
			}
			notifyResult(364, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(365, this);
		}
	}

	/** One plan as the server sends it, in a plan list or with a topic. */
	static StudyPlanInfoForNew readPlan(JSONObject p) {
		StudyPlanInfoForNew plan = new StudyPlanInfoForNew();
		plan.title = p.optString("title");
		plan.subjectName = p.optString("subjectName");
		plan.createTime = p.optLong("createTime");
		plan.endTime = p.optLong("endTime");
		plan.submitFlag = p.optInt("submitFlag");
		plan.teacherFeedback = p.optString("teacherFeedback");
		plan.state = p.optString("state");
		return plan;
	}
}
