package com.pridevio.model;

/**
 * One item of a row of an analysis report: a value (a knowledge point, an error cause, a topic
 * type, an importance) and how many of the subject's topics carry it.
 */
public class AnalyseReportSubItemInfo {

	public String name;
	public int count;
}
