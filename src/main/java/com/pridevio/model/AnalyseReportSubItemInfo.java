package com.pridevio.model;

/**
 * One item of the knowledge point row of an analysis report.
 */
public class AnalyseReportSubItemInfo {
}
