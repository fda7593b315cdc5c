package com.pridevio.model;

import java.util.List;

/**
 * One row of a subject's analysis report: its type (e.g. 错因分析, 题型, 知识点) and, for the
 * knowledge point row, its items.
 */
public class AnalyseReportInfo {

	public String type;
	public List<AnalyseReportSubItemInfo> subItemInfos;
}
