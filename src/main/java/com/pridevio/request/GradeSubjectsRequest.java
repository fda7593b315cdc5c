/*
 * Fetches every subject for one grade and stores them against the given user. run posts a
 * find_subjects query and reads the flag. A non-empty data array goes to parseSubjects, which
 * saves the list through CommonUtils.saveSubjects. Success reports 105 and any failure reports
 * 106.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取年级的所有科目
 */
public class GradeSubjectsRequest extends ApiRequest {

    private int gradeId;
    private UserInfo user;

    /**
     * 获取绑定年级的所有科目
     *
     * @param gradeId 年纪id
     * @param user    绑定的用户
     */
    public GradeSubjectsRequest(int gradeId, UserInfo user) {
        super(ServerConfig.getInstance().getPxUrl(GradeSubjectsRequest.class.toString()));
        this.user = user;
        this.gradeId = gradeId;
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("dataType", "find_subjects");
        // A negative grade id is sent as an empty gradeId value rather than dropping the key, so
        // the server always gets the parameter: -1 posts gradeId="" while 3 posts gradeId="3".
        if (gradeId >= 0) {
            map.put("gradeId", String.valueOf(gradeId));
        } else {
            map.put("gradeId", "");
        }

        String result = null;
        try {
            Log.d("jiangbiao", "--------ReqGetSubjectsByGrade--map = " + map.toString());
            result = NetworkUtils.post(this, map);
            Log.d("jiangbiao", "--------ReqGetSubjectsByGrade--result = " + result);
            if (!TextUtils.isEmpty(result)) {

                JSONObject json = new JSONObject(result);
                // A missing or null flag counts as 1, a failure; only an explicit 0 is success.
                int flag = json.isNull("flag") ? 1 : json.optInt("flag");
                if (flag == 0) {//最数据请求成功
                    // getJSONArray throws when data is absent or not an array, which lands in the
                    // catch and reports 106.
                    JSONArray data = json.getJSONArray("data");
                    // An empty array still reports 105 but skips saving, so the subjects stored
                    // before stay as they were.
                    if (data != null && data.length() > 0) {
                        parseSubjects(data);
                    }
                    notifyResult(105, this);
                } else {//请求错误
                    notifyResult(106, this);
                }

            } else {
                notifyResult(106, this);
            }

        } catch (Exception e) {
            notifyResult(106, this);
            e.printStackTrace();
        }
    }

    private void parseSubjects(JSONArray data) {

        int len = data.length();
        JSONObject item = null;
        List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();

        for (int i = 0; i < len; i++) {
            SubjectInfo subjectInfo = new SubjectInfo();
            // An entry that is not an object is skipped with its stack trace while the rest still
            // parse; null name or type fields become empty strings.
            try {
                item = data.getJSONObject(i);
                subjectInfo.subjectName = item.isNull("subjectName") ? "" : item.optString("subjectName");
                subjectInfo.subjectType = item.isNull("subjectType") ? "" : item.optString("subjectType");
                subjects.add(subjectInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Saves even when every entry failed, so the user can end up with an empty stored list.
        CommonUtils.saveSubjects(subjects, user);
    }
}
