/*
 * Issues one of four class-related server calls, chosen by requestType, and reports the outcome to
 * listeners through notifyResult codes. The constructor stores the inputs and the base URL.
 * Callers that need a student must call setStudentId before run, because studentId starts at 0.
 * run builds the parameter map, posts it with NetworkUtils, parses the JSON reply into classInfo
 * or classList, and sets errorMessage on failure, so the getters mean something only after the
 * matching result code has fired. Any JSON or other exception becomes the failure code of the
 * current request type.
 */
package com.pridevio.request;

import android.util.Log;

import com.pridevio.common.ClassInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：班级相关请求<br>
 */
public class ClassInfoRequest extends ApiRequest {
    // 班级Id
    private String classId;

    /**
     * Sent as stuId, student_id or stu_id by types 2, 3 and 4; it stays 0 unless setStudentId is
     * called.
     */
    private int studentId;

    /**
     * Filled by types 3 and 4. It is created on the first parsed item, so it stays null when the
     * reply has no data array or an empty one. It is never cleared in run, so a second run on the
     * same object appends to it.
     */
    private List<ClassInfo> classList;

    /**
     * Set only by type 1 when the reply has flag 0.
     */
    private ClassInfo classInfo;

    private String teacherId;

    /**
     * 请求类型 1：查询班级信息 2：绑定或换绑班级 3：查询学生今日班级消息统计 4：查询学生所在班级
     */
    private int requestType = 1;

    /**
     * Empty until a failure. Types 2 to 4 copy the server's msg into it, while type 1 failures and
     * exceptions leave it empty.
     */
    private String errorMessage;

    public ClassInfoRequest(String teacherId, String classId, int requestType) {
        // The base URL comes from ServerConfig, keyed by this class name. Types 2 to 4 post to it,
        // while type 1 replaces it inside run.
        super(ServerConfig.getInstance().getPxUrl(ClassInfoRequest.class.toString()));
        this.studentId = 0;
        this.errorMessage = "";
        this.classId = classId;
        this.teacherId = teacherId;
        this.requestType = requestType;
    }

    public void setStudentId(int stuId) {
        this.studentId = stuId;
    }

    public ClassInfo getClassInfo() {
        return classInfo;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<ClassInfo> getClassList() {
        return classList;
    }

    @Override
    public void run() {
        // 服务器请求传过来的数据
        String result = "";
        try {
            JSONObject obj = null;

            // 创建一个map用来装要传递到服务器上的参数
            Map<String, String> request = new HashMap<>();
            JSONObject json = new JSONObject();

            if (requestType == 1) {
                // Type 1 replaces the constructor URL with the appServlet path on
                // ServerConfig.host. It sends its fields as one JSON string under the params key,
                // unlike the flat form fields of the other types.
                this.setUrl("http://" + ServerConfig.host + "/LoginServer/appServlet");
                json.put("dataType", "class_find03");
                json.put("class_id", classId);
                request.put("params", json.toString());

                result = NetworkUtils.post(this, request);
                Log.d("xiaoming", "----------------class_find03:" + result);

                if (result != null) {
                    obj = new JSONObject(result);
                    // A missing or null flag counts as 1, so only an explicit 0 is success; for
                    // example, a reply of {} gives flag 1 and reports 186.
                    int flag = !obj.isNull("flag") ? obj.optInt("flag") : 1;
                    if (flag == 0) {
                        // getJSONObject throws when data is absent or not an object; the
                        // JSONException handler then reports 186.
                        JSONObject jsonObj = obj.getJSONObject("data");
                        if (jsonObj != null) {
                            classInfo = new ClassInfo();
                            // Each field falls back to 0 or an empty string when it is missing or
                            // JSON null. The class id is read from the key id.
                            classInfo.classId = jsonObj.isNull("id") ? 0 : jsonObj.optInt("id");
                            classInfo.className = jsonObj.isNull("className") ? "" : jsonObj
                                    .optString("className");
                            classInfo.grade = jsonObj.isNull("grade") ? "" : jsonObj
                                    .optString("grade");
                            classInfo.teacherId = jsonObj.isNull("teacherId") ? 0 : jsonObj
                                    .optInt("teacherId");
                            classInfo.teacherName = jsonObj.isNull("teacherName") ? "" : jsonObj
                                    .optString("teacherName");
                            classInfo.schoolId = jsonObj.isNull("schoolId") ? 0 : jsonObj
                                    .optInt("schoolId");
                            classInfo.schoolName = jsonObj.isNull("schoolName") ? "" : jsonObj
                                    .optString("schoolName");
                            classInfo.createTime = jsonObj.isNull("createTime") ? 0 : jsonObj
                                    .optLong("createTime");
                            classInfo.subjectName = jsonObj.isNull("subjectName") ? "" : jsonObj
                                    .optString("subjectName");
                        }
                        // 185 follows a successful parse; a non-zero flag reports 186 with
                        // errorMessage left empty.
                        notifyResult(185, this);
                    } else {
                        errorMessage = "";
                        notifyResult(186, this);
                    }
                }
            } else if (requestType == 2) {
                // Types 2 to 4 put their fields straight into the form map instead of a params
                // JSON string. The student id is sent as its decimal text.
                request.put("dataType", "stu_bind_class");
                request.put("stuId", studentId + "");
                request.put("classId", classId);
                Log.d("info", "--ReqGetClassInfo-22--map=" + request);

                result = NetworkUtils.post(this, request);
                Log.d("info", "--ReqGetClassInfo-22--result=" + result);

                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    int flag = !jsonObject.isNull("flag") ? jsonObject.optInt("flag") : 1;
                    if (flag == 0) {
                        // Binding reports only 193 or 194; no class data is parsed from the reply.
                        notifyResult(193, this);
                    } else {
                        errorMessage = jsonObject.isNull("msg") ? "" : jsonObject
                                .optString("msg");
                        notifyResult(194, this);
                    }
                }
            } else if (requestType == 3) {
                request.put("dataType", "class_message_statistic_by_student");
                request.put("student_id", studentId + "");
                // is_today is always sent as 1, so type 3 asks only for today's message counts.
                request.put("is_today", "1");

                result = NetworkUtils.post(this, request);
                Log.d("info", "------------ReqGetClassInfo----result = " + result);

                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);

                    int flag = !jsonObject.isNull("flag") ? jsonObject.optInt("flag") : 1;
                    if (flag == 0) {
                        // optJSONArray returns null for a missing data key, so the loop is skipped
                        // and 195 is still reported with classList unchanged.
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A non-object element gives null here, so the next isNull call
                                // throws NullPointerException and the Exception handler reports
                                // 196. Items already added to classList stay there.
                                JSONObject jsonObj = jsonArray.optJSONObject(i);
                                // This local shadows the field, so type 3 never changes what
                                // getClassInfo returns.
                                ClassInfo classInfo = new ClassInfo();
                                // Type 3 reads the class id from classId, whereas types 1 and 4
                                // read it from id; count becomes newMessageCount.
                                classInfo.classId = jsonObj.isNull("classId") ? 0 : jsonObj
                                        .optInt("classId");
                                classInfo.className = jsonObj.isNull("className") ? "" : jsonObj
                                        .optString("className");
                                classInfo.grade = jsonObj.isNull("grade") ? "" : jsonObj
                                        .optString("grade");
                                classInfo.teacherId = jsonObj.isNull("teacherId") ? 0 : jsonObj
                                        .optInt("teacherId");
                                classInfo.teacherName = jsonObj.isNull("teacherName") ? "" : jsonObj
                                        .optString("teacherName");
                                classInfo.schoolId = jsonObj.isNull("schoolId") ? 0 : jsonObj
                                        .optInt("schoolId");
                                classInfo.schoolName = jsonObj.isNull("schoolName") ? "" : jsonObj
                                        .optString("schoolName");
                                classInfo.createTime = jsonObj.isNull("createTime") ? 0 : jsonObj
                                        .optLong("createTime");
                                classInfo.subjectName = jsonObj.isNull("subjectName") ? ""
                                        : jsonObj.optString("subjectName");
                                classInfo.newMessageCount = jsonObj.isNull("count") ? 0 : jsonObj
                                        .optInt("count");
                                if (classList == null)
                                    classList = new ArrayList<ClassInfo>();
                                classList.add(classInfo);
                            }
                        }
                        // Types 3 and 4 share the result codes 195 and 196.
                        notifyResult(195, this);
                    } else {
                        errorMessage = jsonObject.isNull("msg") ? "" : jsonObject
                                .optString("msg");
                        notifyResult(196, this);
                    }
                }
            } else if (requestType == 4) {
                request.put("dataType", "class_find_by_stu");
                request.put("stu_id", studentId + "");

                result = NetworkUtils.post(this, request);
                Log.d("info", "------------ReqGetClassInfo----result = " + result);

                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);

                    int flag = !jsonObject.isNull("flag") ? jsonObject.optInt("flag") : 1;
                    if (flag == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.optJSONObject(i);
                                ClassInfo classInfo = new ClassInfo();
                                // Type 4 parses the same item shape as type 3, except that the
                                // class id comes from id.
                                classInfo.classId = jsonObj.isNull("id") ? 0 : jsonObj
                                        .optInt("id");
                                classInfo.className = jsonObj.isNull("className") ? "" : jsonObj
                                        .optString("className");
                                classInfo.grade = jsonObj.isNull("grade") ? "" : jsonObj
                                        .optString("grade");
                                classInfo.teacherId = jsonObj.isNull("teacherId") ? 0 : jsonObj
                                        .optInt("teacherId");
                                classInfo.teacherName = jsonObj.isNull("teacherName") ? "" : jsonObj
                                        .optString("teacherName");
                                classInfo.schoolId = jsonObj.isNull("schoolId") ? 0 : jsonObj
                                        .optInt("schoolId");
                                classInfo.schoolName = jsonObj.isNull("schoolName") ? "" : jsonObj
                                        .optString("schoolName");
                                classInfo.createTime = jsonObj.isNull("createTime") ? 0 : jsonObj
                                        .optLong("createTime");
                                classInfo.subjectName = jsonObj.isNull("subjectName") ? ""
                                        : jsonObj.optString("subjectName");
                                classInfo.newMessageCount = jsonObj.isNull("count") ? 0 : jsonObj
                                        .optInt("count");
                                if (classList == null)
                                    classList = new ArrayList<ClassInfo>();
                                classList.add(classInfo);
                            }
                        }
                        notifyResult(195, this);
                    } else {
                        errorMessage = jsonObject.isNull("msg") ? "" : jsonObject
                                .optString("msg");
                        notifyResult(196, this);
                    }
                }
            }


        } catch (JSONException e) {
            // Both handlers clear errorMessage and map the type to its failure code: 186 for 1,
            // 194 for 2, and 196 for every other value, including 3 and 4.
            errorMessage = "";
            e.printStackTrace();
            if (requestType == 1) {
                notifyResult(186, this);
            } else if (requestType == 2) {
                notifyResult(194, this);
            } else if (requestType == 3) {
                notifyResult(196, this);
            } else {
                notifyResult(196, this);
            }
        } catch (Exception e) {
            // Catches any other exception from the post or from parsing, with the same code
            // mapping.
            errorMessage = "";
            e.printStackTrace();
            if (requestType == 1) {
                notifyResult(186, this);
            } else if (requestType == 2) {
                notifyResult(194, this);
            } else if (requestType == 3) {
                notifyResult(196, this);
            } else {
                notifyResult(196, this);
            }
        }

    }

}
