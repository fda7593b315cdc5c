package com.pridevio.common;

/**
 * A class the pupil belongs to, with its teacher, school and the count of new class messages.
 */
public class ClassInfo {

	public int classId;
	public String className;
	public String grade;
	public int teacherId;
	public String teacherName;
	public int schoolId;
	public String schoolName;
	public long createTime;
	public String subjectName;
	public int newMessageCount;
}
