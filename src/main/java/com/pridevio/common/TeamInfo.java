/*
 * Carries one team's data as public fields with no behaviour. Most mode and count values are kept
 * as raw strings, and the teacher's details are nested as a ClassDetailInfo.
 */
package com.pridevio.common;

public class TeamInfo extends BaseInfo {
    public String count;
    public long createTime;
    public String custom;
    public String subjectName;
    public String userType;
    public String upcustommode;
    public String uptinfomode;
    public String magree;
    public String announcement;
    public ClassDetailInfo teacherInfo;
    public int tid;
    public int userId;
    public int teamId;
    public String tname;
    public String icon;
    public String intro;
    public String invitemode;
    public String beinvitemode;
    public String joinmode;
}
