package com.pridevio.common;

import java.io.Serializable;

/**
 * A teacher's (or a found contact's) details: names, profile, intro video and IM account.
 */
public class ClassDetailInfo implements Serializable {

	public int teacherId;
	public String userName;
	public String realName;
	public String gender;
	/** File id of the head picture; -1 when there is none. */
	public int headerPicId;
	public String interestSubjects;
	public String schoolName;
	/** Years of teaching. */
	public int schoolAge;
	public String degree;
	public String graduatedSchool;
	public String workIn;
	public String teachingFeature;
	public int microCourseCount;
	public String videoId;
	public String videoDescription;

	/** Contact fields of a search result. */
	public String imAccount;
	public String displayName;
	public String avatar;
}
