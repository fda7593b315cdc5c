package com.pridevio.common;

import java.io.Serializable;

/**
 * One subject of the user's notebook: its code (e.g. "math") and its shown name (e.g. "数学").
 */
public class SubjectInfo implements Serializable {

	public String subjectType;
	public String subjectName;

	public SubjectInfo() {
	}

	public SubjectInfo(String subjectType, String subjectName) {
		this.subjectType = subjectType;
		this.subjectName = subjectName;
	}
}
