package com.pridevio.common;

import java.io.Serializable;

/**
 * A topic the pupil asked teachers to help with, and the study plans and micro courses it got.
 */
public class HelpInfo implements Serializable {

	public int topicId;
	/** Comma list of the topic's picture keys. */
	public String topicUrl;
	public String knowledgePoint;
	public long createTime;
	public int pupilId;
	public String pupilUsername;
	public String pupilHeaderPic;
	public long addSpokenTime;
	public long addUrgentTime;
	public boolean teachFlag;
	public String subjectType;
	public String subjectName;
	public int studyPlanNum;
	public int courseNum;
}
