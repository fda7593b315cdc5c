/*
 * Fetches either a teacher's profile or their course and pupil counts, chosen by mode. The
 * one-argument constructor targets the profile endpoint in MODE_TEACHER_INFO, and the two-argument
 * one targets the counts endpoint with the caller's mode. run posts the user id, passes a flag-0
 * data object to parseTeacherInfo or parseCounts, and reports 290. Other outcomes report 291, and
 * a non-zero flag also takes the server's msg as errorMessage. Results are read afterwards through
 * the getters.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.ClassDetailInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取教师信息
 */
public class TeacherInfoRequest extends ApiRequest {

    /**
     * Null until a profile request succeeds.
     */
    public ClassDetailInfo getTeacherInfo() {
        return teacherInfo;
    }

    private int userId;
    private ClassDetailInfo teacherInfo;
    private String errorMessage = "获取信息失败";

    public int getCourseCount() {
        return courseCount;
    }

    private int courseCount;

    public int getPupilCount() {
        return pupilCount;
    }

    private int pupilCount;
    /**
     * Selects both the extra dataType sent and which parser reads the reply.
     */
    public static final int MODE_TEACHER_INFO = 0;
    public static final int MODE_COUNTS = 1;
    private int mode;

    /**
     * 根据教师id，获取教师信息
     */
    public TeacherInfoRequest(int userId) {
        super(ServerConfig.getInstance().getPxUrl(TeacherInfoRequest.class.toString()));
        this.userId = userId;
        mode = MODE_TEACHER_INFO;
    }

    /**
     * Any mode value is accepted; one that matches neither constant sends only userId and parses
     * nothing, yet still reports 290 on flag 0.
     */
    public TeacherInfoRequest(int userId, int mode) {
        super(ServerConfig.courseNumAndPupilNumUrl);
        this.userId = userId;
        this.mode = mode;
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, String> map = new HashMap<String, String>();
        // Only the profile request adds dataType; in the counts mode userId is the only parameter.
        switch (mode) {
            case MODE_TEACHER_INFO:
                map.put("dataType", "user_find");
                break;
        }
        map.put("userId", String.valueOf(userId));

        String result = null;
        try {
            Log.d("info", "---ReqGetTeacherInfo--------map = " + map);
            result = NetworkUtils.post(this, map);
            Log.d("info", "---ReqGetTeacherInfo--------result = " + result);
            if (!TextUtils.isEmpty(result)) {

                JSONObject json = new JSONObject(result);
                int flag = json.isNull("flag") ? 1 : json.optInt("flag");

                if (flag == 0) {// 最数据请求成功

                    // A missing or non-object data throws and reports 291.
                    JSONObject dataObject = json.getJSONObject("data");
                    if (dataObject != null) {
                        switch (mode) {
                            case MODE_TEACHER_INFO:
                                parseTeacherInfo(dataObject);
                                break;
                            case MODE_COUNTS:
                                parseCounts(dataObject);
                                break;
                        }
                    }

                    notifyResult(290, this);

                } else {// 请求错误

                    // Only this path changes errorMessage; empty replies and exceptions keep the
                    // default text.
                    errorMessage = json.isNull("msg") ? errorMessage : json.optString("msg");
                    notifyResult(291, this);
                }
            } else {
                notifyResult(291, this);
            }

        } catch (Exception e) {
            notifyResult(291, this);
            e.printStackTrace();
        }
    }

    private void parseCounts(JSONObject dataObject) {

        // Null or absent counts read as 0.
        courseCount = dataObject.isNull("courseNum")? 0 : dataObject.optInt("courseNum");

        pupilCount = dataObject.isNull("pupilNum")? 0 : dataObject.optInt("pupilNum");

    }

    private void parseTeacherInfo(JSONObject dataObject) {

        ClassDetailInfo cdi = new ClassDetailInfo();
        cdi.userName = dataObject.isNull("username") ? "" : dataObject.optString("username");
        // A null picture or id becomes -1 and null text fields become empty strings, while a null
        // teaching feature gets fixed placeholder text.
        cdi.headerPicId = dataObject.isNull("headerPicture") ? -1 : dataObject.optInt("headerPicture");
        cdi.gender = dataObject.isNull("gender") ? "" : dataObject.optString("gender");
        cdi.teacherId = dataObject.isNull("id") ? -1 : dataObject.optInt("id");
        cdi.realName = dataObject.isNull("realname") ? "" : dataObject.optString("realname");
        cdi.interestSubjects = dataObject.isNull("interestSubjects") ? "" : dataObject.optString("interestSubjects");
        cdi.schoolName = dataObject.isNull("schoolName") ? "" : dataObject.optString("schoolName");
        cdi.videoDescription = dataObject.isNull("videoDescription") ? "" : dataObject.optString("videoDescription");
        cdi.videoId = dataObject.isNull("videoId") ? "" : dataObject.optString("videoId");
        cdi.schoolAge = dataObject.isNull("schoolAge") ? 0 : dataObject.optInt("schoolAge");
        cdi.degree = dataObject.isNull("degree") ? "" : dataObject.optString("degree");
        cdi.graduatedSchool = dataObject.isNull("graduatedSchool") ? "" : dataObject.optString("graduatedSchool");
        cdi.workIn = dataObject.isNull("workIn") ? "" : dataObject.optString("workIn");
        cdi.teachingFeature = dataObject.isNull("teachingFeature") ? "暂未填写" : dataObject.optString("teachingFeature");
        // The profile's courseNum is kept on the info object, apart from courseCount, which only
        // the counts mode sets.
        cdi.microCourseCount = dataObject.isNull("courseNum")? 0 : dataObject.optInt("courseNum");

        // Assigned only after every field is read, so the getter never sees a partly filled
        // profile.
        teacherInfo = cdi;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
