/*
 * Loads the knowledge-point row of a subject's analysis report: each knowledge point of the
 * pupil's topics and how many topics treat it.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.model.AnalyseReportSubItemInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Most frequent first. Reports 212 with getSubItemInfos() (possibly empty), or 213. */
public class AnalyseSubItemsRequest extends ApiRequest {

	/**
	 * Stays null until a run succeeds, so getSubItemInfos() returns null before the result arrives
	 * and after a 213.
	 */
	private int pupilId;
	private String subjectType;
	private List<AnalyseReportSubItemInfo> subItemInfos;

	public AnalyseSubItemsRequest(Context context, int pupilId, String subjectType) {
		this.pupilId = pupilId;
		this.subjectType = subjectType;
	}

	public List<AnalyseReportSubItemInfo> getSubItemInfos() {
		return subItemInfos;
	}

	@Override
	public void run() {
		try {
			// The same helper serves AnalyseReportRequest with another dataType; null covers an
			// empty reply, a non-zero flag and a zero flag with no "result" array, so each of
			// these reports 213.
			JSONArray items = load(this, "getKnowledgeReport", pupilId, subjectType);
			if (items == null) {
				notifyResult(213, this);
				return;
			}
			subItemInfos = parseItems(items);
			notifyResult(212, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(213, this);
		}
	}

	/** Posts the report query; the reply's "result" array, or null when the server refuses. */
	static JSONArray load(ApiRequest request, String dataType, int pupilId, String subjectType) throws Exception {
		// The URL comes from the runtime class of the request passed in, so this class and
		// AnalyseReportRequest build it from different strings while sharing this code.
		request.setUrl(ServerConfig.getInstance().getAppServletUrl(request.getClass().toString()));
		JSONObject params = new JSONObject();
		params.put("dataType", dataType);
		params.put("userId", pupilId);
		params.put("subjectType", subjectType);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("params", params.toString());
		String result = NetworkUtils.post(request, map);
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		JSONObject json = new JSONObject(result);
		// A reply without "flag" counts as refused, since the default 1 is not 0.
		return json.optInt("flag", 1) == 0 ? json.optJSONArray("result") : null;
	}

	/**
	 * A null array gives an empty list; entries that are not objects are skipped, a missing name
	 * becomes "" and a missing count 0, and the server's order is kept unchanged.
	 */
	static List<AnalyseReportSubItemInfo> parseItems(JSONArray items) {
		List<AnalyseReportSubItemInfo> list = new ArrayList<AnalyseReportSubItemInfo>();
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject o = items.optJSONObject(i);
			if (o != null) {
				AnalyseReportSubItemInfo item = new AnalyseReportSubItemInfo();
				item.name = o.optString("name");
				item.count = o.optInt("count");
				list.add(item);
			}
		}
		return list;
	}
}
