package com.pridevio.common;

/**
 * A subject (or a knowledge point) and how many micro courses it has.
 */
public class SubjectAndMicNumber {

	public int micNumber;
	public String subjectName;
	public String subjectType;
	public String knowledgePoint;
}
