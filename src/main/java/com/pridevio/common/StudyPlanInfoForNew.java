package com.pridevio.common;

import java.io.Serializable;

/**
 * A study plan a teacher attached to a topic, and its state for the pupil
 * (undeal, outOfDate, uncomment, comment).
 */
public class StudyPlanInfoForNew implements Serializable {

	public String title;
	public String subjectName;
	public long createTime;
	public long endTime;
	/** 0 until the pupil hands the plan in. */
	public int submitFlag;
	public String teacherFeedback;
	public String state;
}
