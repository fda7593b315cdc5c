/*
 * Fetches recommended friends for a user and keeps a filtered list of them for getRecommendations.
 * run posts userId and userType to the recommendation URL. It reports 237 on a zero flag, even
 * when data is absent, or 238 on an empty reply, a non-zero flag or an exception.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRecommendRequest extends ApiRequest {
    private int userId;

    private List<UserInfo> recommendations;

    public List<UserInfo> getRecommendations() {
        return recommendations;
    }

    private String userType;

    public FriendRecommendRequest(int id, String userType) {
        super(ServerConfig.recommendFriendUrl);
        this.userId = id;
        this.userType = userType;
    }

    @Override
    public void run() {
        super.run();
        String result = "";
        try {
            Map<String, String> request = new HashMap<>();
            request.put("userId", userId + "");
            request.put("userType", userType);

            Logger.debug("--ReqGetFriendRecommendList----------map:" + request);

            result = NetworkUtils.post(this, request);

            Logger.debug("--ReqGetFriendRecommendList----------result:" + result);

            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // Only an explicit flag of 0 counts as success; a missing or null flag becomes 1.
                int flag = jsonObject.isNull("flag") ? 1 : jsonObject.optInt("flag");
                if (flag == 0) {
                    // optJSONArray yields null for a missing or non-array data, which skips
                    // parsing and leaves recommendations null.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null) {
                        parseRecommendations(jsonArray);
                    }
                    notifyResult(237, this);
                } else {
                    notifyResult(238, this);
                }
            } else {
                notifyResult(238, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(238, this);
        }
    }

    /**
     * The list is created only for a non-empty array, so it can be empty but non-null when every
     * entry is filtered out. A JSONException stops parsing and keeps what was added.
     */
    private void parseRecommendations(JSONArray data) {
        try {
            if (data != null && data.length() > 0) {
                recommendations = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    UserInfo userInfo = new UserInfo();
                    JSONObject obj = data.getJSONObject(i);
                    userInfo.pupilId = obj.optInt("pupilId");
                    // The isNull checks turn both absent and JSON-null fields into an empty
                    // string, which the name filter below relies on.
                    userInfo.pupilUsername = obj.isNull("pupilUsername") ? "" : obj.optString("pupilUsername");
                    userInfo.pupilPhoneNumber = obj.isNull("pupilPhonenumber") ? "" : obj.optString("pupilPhonenumber");
                    userInfo.pupilRealName = obj.isNull("pupilName") ? "" : obj.optString("pupilName");
                    userInfo.pupilHeaderPic = obj.isNull("pupilHeaderPic") ? "" : obj.optString("pupilHeaderPic");
                    userInfo.gender = obj.isNull("gender") ? "" : obj.optString("gender");
                    userInfo.region = obj.isNull("region") ? "" : obj.optString("region");
                    userInfo.school = obj.isNull("school") ? "" : obj.optString("school");
                    userInfo.grade = obj.isNull("grade") ? "" : obj.optString("grade");
                    userInfo.alias = obj.isNull("alias") ? "" : obj.optString("alias");
                    JSONObject imObj = obj.optJSONObject("im");
                    if (imObj != null) {
                        userInfo.imUserType = imObj.optString("userType");
                        userInfo.account = imObj.optString("accid");
                    }

                    // 只保留有姓名和用户名的用户，最多20个
                    if (!TextUtils.isEmpty(userInfo.pupilRealName) && !TextUtils.isEmpty(userInfo.pupilUsername) && recommendations.size() < 20) {
                        recommendations.add(userInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
