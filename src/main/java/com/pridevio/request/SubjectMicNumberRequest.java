/*
 * Fetches either per-subject counts of waiting micro-lessons or per-knowledge-point counts for one
 * pupil, depending on which constructor built the request. The constructor fixes the endpoint and
 * mode. run posts the pupil id, plus subject names in mode 2, and on flag 0 parseSubjects appends
 * entries to subjects before 336 is reported. Failures report 337, and a server msg, when present,
 * replaces the default errorMessage.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectAndMicNumber;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据用户id获取其学习的(或指定的)科目及待解答微课数量
 */
public class SubjectMicNumberRequest extends ApiRequest {

    public List<SubjectAndMicNumber> getSubjects() {
        return subjects;
    }

    private int pupilId;

    private String subjectNames;

    /**
     * -1 {@link} ServerConfig.countBySubjectUrl
     * -2 {@link} ServerConfig.countByKnowledgeUrl
     */
    private int mode;


    private String errorMessage = "获取信息失败";
    private List<SubjectAndMicNumber> subjects = new ArrayList<SubjectAndMicNumber>();


    /**
     * 根据用户id获取其学习的(或指定的)科目及待解答微课数量
     *
     * @param pupilId 用户id
     */
    public SubjectMicNumberRequest(int pupilId) {
        super(ServerConfig.countBySubjectUrl);
        this.pupilId = pupilId;
        // Mode 1 reads subjectName and subjectType from each entry; mode 2 reads knowledge
        // instead.
        mode = 1;
    }

    /**
     * 根据用户id, 科目名称获取该知识点的微课数量
     */
    public SubjectMicNumberRequest(int pupilId, String subjectNames) {
        super(ServerConfig.countByKnowledgeUrl);
        this.pupilId = pupilId;
        this.subjectNames = subjectNames;
        mode = 2;
    }

    @Override
    public void run() {
        String result = null;
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            switch (mode) {
                case 1:
                    map.put("pupilId", String.valueOf(pupilId));
                    break;
                case 2:
                    map.put("pupilId", String.valueOf(pupilId));
                    // An empty subjectNames sends only pupilId to the knowledge endpoint.
                    if (!TextUtils.isEmpty(subjectNames)) {
                        map.put("subjectNames", subjectNames);
                    }
                    break;
            }
            Logger.log("--001----ReqGetSubjectAndMicNumber--" + map.toString());
            result = NetworkUtils.post(this, map);
            Logger.log("--002-----ReqGetSubjectAndMicNumber----result = " + result);

            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                // Here an absent flag becomes -1, and getInt throws on a non-numeric flag, which
                // reports 337 through the catch.
                int flag = json.isNull("flag") ? -1 : json.getInt("flag");
                if (flag == 0) {//请求成功
                    JSONArray data = json.getJSONArray("data");
                    if (data != null && data.length() > 0) {
                        parseSubjects(data);
                    }
                    notifyResult(336, this);
                } else {//请求错误
                    // Only the flag-failure path updates errorMessage; empty replies and
                    // exceptions keep the default text.
                    errorMessage = json.isNull("msg") ? errorMessage : json.optString("msg");
                    notifyResult(337, this);
                }
            } else {
                notifyResult(337, this);
            }

        } catch (Exception e) {
            notifyResult(337, this);
            e.printStackTrace();
        }
    }

    private void parseSubjects(JSONArray data) {
        int len = data.length();
        for (int i = 0; i < len; i++) {
            SubjectAndMicNumber subj = new SubjectAndMicNumber();
            JSONObject object = null;
            try {
                object = data.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A null or missing num counts as 0.
            subj.micNumber = object.isNull("num") ? 0 : object.optInt("num");
            // The first entry with a zero count ends the whole loop, so it and every later entry
            // are left out: with counts 3, 0, 5 only the first entry is kept.
            if (subj.micNumber==0){
                break;
            }
            switch (mode) {
                case 1:
                    subj.subjectName = object.isNull("subjectName") ? "" : object.optString("subjectName");
                    subj.subjectType = object.isNull("subjectType") ? "" : object.optString("subjectType");
                    break;
                case 2:
                    subj.knowledgePoint = object.isNull("knowledge") ? "" : object.optString("knowledge");
                    break;
            }
            // subjects is never cleared, so running the same request twice appends the new entries
            // after the old ones.
            subjects.add(subj);
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
