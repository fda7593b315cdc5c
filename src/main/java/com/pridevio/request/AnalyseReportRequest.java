/*
 * Loads the analysis report of one subject: for the error causes, topic types and importance of
 * the pupil's topics, how many topics carry each value.
 */
package com.pridevio.request;

import android.content.Context;

import com.pridevio.model.AnalyseReportInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One AnalyseReportInfo per row type (错因分析, 题型, 重要程度) with its items, most frequent
 * first. Reports 210 with getReportInfos(), or 211.
 */
public class AnalyseReportRequest extends ApiRequest {

	private int pupilId;
	private String subjectType;
	private List<AnalyseReportInfo> reportInfos;

	public AnalyseReportRequest(Context context, int pupilId, String subjectType) {
		this.pupilId = pupilId;
		this.subjectType = subjectType;
	}

	public List<AnalyseReportInfo> getReportInfos() {
		return reportInfos;
	}

	@Override
	public void run() {
		try {
			JSONArray rows = AnalyseSubItemsRequest.load(this, "getAnalyseReport", pupilId, subjectType);
			if (rows == null) {
				notifyResult(211, this);
				return;
			}
			List<AnalyseReportInfo> infos = new ArrayList<AnalyseReportInfo>();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				AnalyseReportInfo info = new AnalyseReportInfo();
				info.type = row.optString("type");
				info.subItemInfos = AnalyseSubItemsRequest.parseItems(row.optJSONArray("items"));
				infos.add(info);
			}
			reportInfos = infos;
			notifyResult(210, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(211, this);
		}
	}
}
