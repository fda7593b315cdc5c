/*
 * Holds the data for one public class as public fields, including the member list, and gives a
 * readable toString for logging. Fields are set directly by callers, and none are checked or
 * defaulted beyond Java's zero and null.
 */
package com.pridevio.common;

import java.util.List;

public class PublicClassInfo extends BaseInfo {

    public int classId;
    public int teacherId;
    public int cover;
    public String teacherName;
    public String grade;
    public String className;
    public String schoolName;
    public int pupilNum;
    public String subjectName;
    public long createTime;
    public int schoolId;
    /**
     * This list is stored as given, and the class neither copies it nor checks it against
     * pupilNum.
     */
    public List<UserInfo> pupils;
    public String description;


    @Override
    public String toString() {
        // String fields are wrapped in single quotes and null ones print as null. The pupil list
        // prints through List.toString, which calls each UserInfo's own toString.
        return "PublicClassInfo{" +
                "classId=" + classId +
                ", teacherId=" + teacherId +
                ", cover=" + cover +
                ", teacherName='" + teacherName + '\'' +
                ", grade='" + grade + '\'' +
                ", className='" + className + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", pupilNum=" + pupilNum +
                ", subjectName='" + subjectName + '\'' +
                ", createTime=" + createTime +
                ", schoolId=" + schoolId +
                ", pupils=" + pupils +
                ", description='" + description + '\'' +
                '}';
    }
}
