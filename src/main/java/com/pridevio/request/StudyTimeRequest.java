/*
 * Fetches today's interruption count and study time for one user with a GET and keeps both on the
 * request for the getters. run fills interruptTimes and studyDuration from the top-level response
 * and reports 297, or reports 304 on an empty reply or any exception; no flag is checked.
 * getStudyHours turns the stored seconds into hours through formatHours.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取TA的今日概况
 */
public class StudyTimeRequest extends ApiRequest {

    private int userId;

    public String getTitle() {
        return title;
    }

    private String title;

    public String getInterruptTimes() {
        return String.valueOf(interruptTimes);
    }

    public String getStudyHours() {
        return String.valueOf(formatHours(studyDuration));
    }

    private int interruptTimes;

    private long studyDuration;

    public StudyTimeRequest(int userId) {
        super(ServerConfig.todayInterruptUrl);
        this.userId = userId;
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(userId));

        String result = null;
        JSONObject jsonObject = null;
        try {

            result = NetworkUtils.get(this, map);

            Log.d("info", "-----ReqGetStudyTime--result = " + result);

            if (!TextUtils.isEmpty(result)) {

                jsonObject = new JSONObject(result);
                if (jsonObject != null) {

                    // Null or missing values fall back to 0, so the getters show 0 rather than
                    // failing.
                    interruptTimes = jsonObject.isNull("interrupt_times") ? 0 : jsonObject.optInt("interrupt_times");

                    studyDuration = jsonObject.isNull("study_duration") ? 0 : jsonObject.optLong("study_duration");

                    notifyResult(297, this);
                }

            } else {
                notifyResult(304, this);
            }

        } catch (Exception e) {
            notifyResult(304, this);
            e.printStackTrace();
        }
    }

    public CharSequence formatHours(long second) {
        BigDecimal s = new BigDecimal(second);
        // Divides seconds by 3600 to two decimals, rounding half up: 5400 gives 1.50, shown as
        // "1.5", and 4000 gives 1.11.
        BigDecimal h = s.divide(new BigDecimal(3600), 2, BigDecimal.ROUND_HALF_UP);
        return String.valueOf(h.doubleValue());
    }
}
