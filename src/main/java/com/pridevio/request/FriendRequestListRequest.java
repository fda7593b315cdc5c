/*
 * Fetches pending friend requests for a user and turns each item into a FriendRequstInfo for
 * getFriendRequests. run posts userId and userType to ServerConfig.requestListUrl and logs a few
 * SystemMessageStatus values. It reports 231 after a zero flag, or 232 on an empty reply, a
 * non-zero flag or any exception. Each item can carry two nested identities, im and fim, which are
 * parsed into separate ImUserInfo objects.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.pridevio.common.FriendRequstInfo;
import com.pridevio.common.ImUserInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestListRequest extends ApiRequest {
    private int userId;

    private List<FriendRequstInfo> friendRequests;

    public List<FriendRequstInfo> getFriendRequests() {
        return friendRequests;
    }

    private String userType;

    public FriendRequestListRequest(int id, String userType) {
        super(ServerConfig.requestListUrl);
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

            Logger.debug("--ReqGetFriendRequstList----------map:" + request);
            // These log lines only print SystemMessageStatus constants; they do not change the
            // request.
            Logger.debug("--ReqGetFriendRequstList----------map:" + SystemMessageStatus.passed.name() + " " + SystemMessageStatus.passed.getValue());
            Logger.debug("--ReqGetFriendRequstList----------expired:" + SystemMessageStatus.expired);
            Logger.debug("--ReqGetFriendRequstList----------map:" + SystemMessageStatus.init);

            result = NetworkUtils.post(this, request);

            Logger.debug("--ReqGetFriendRequstList----------result:" + result);

            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // A missing or null flag is treated as 1, so only an explicit 0 leads to parsing.
                int flag = jsonObject.isNull("flag") ? 1 : jsonObject.optInt("flag");
                if (flag == 0) {
                    // getJSONArray throws when data is missing or not an array, and the catch
                    // turns that into 232.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    parseFriendRequests(jsonArray);
                    notifyResult(231, this);
                } else {
                    notifyResult(232, this);
                }
            } else {
                notifyResult(232, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(232, this);
        }
    }

    /**
     * The list exists only for a non-empty array, so an empty reply leaves getFriendRequests
     * returning null. If an element is not an object, the loop stops and keeps the earlier items,
     * and run still reports 231.
     */
    private void parseFriendRequests(JSONArray data) {
        try {
            if (data != null && data.length() > 0) {
                friendRequests = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    FriendRequstInfo friendRequstInfo = new FriendRequstInfo();
                    JSONObject obj = data.getJSONObject(i);
                    friendRequstInfo.headerPic = obj.optString("headerPic");
                    friendRequstInfo.createTime = obj.optLong("createTime");
                    // The item's top-level userType is stored as imUserType, apart from the
                    // userType values inside im and fim.
                    friendRequstInfo.imUserType = obj.optString("userType");
                    friendRequstInfo.userId = obj.optInt("userId");
                    // im and fim are each optional; a missing one leaves the matching ImUserInfo
                    // field unset.
                    JSONObject imObj = obj.optJSONObject("im");
                    if (imObj != null) {
                        ImUserInfo imUserInfo = new ImUserInfo();
                        imUserInfo.account = imObj.optString("accid");
                        imUserInfo.userId = imObj.optInt("userId");
                        imUserInfo.userType = imObj.optString("userType");
                        friendRequstInfo.imUserInfo = imUserInfo;
                    }
                    JSONObject fimObj = obj.optJSONObject("fim");
                    Logger.debug("--ReqGetFriendRequstList-2---------fjson:" + fimObj);
                    if (fimObj != null) {
                        ImUserInfo fimUserInfo = new ImUserInfo();
                        fimUserInfo.account = fimObj.optString("accid");
                        fimUserInfo.userId = fimObj.optInt("userId");
                        Logger.debug("--ReqGetFriendRequstList-2---------imUserInfo.userId:" + fimUserInfo.userId);
                        fimUserInfo.userType = fimObj.optString("userType");
                        friendRequstInfo.fImUserInfo = fimUserInfo;
                    }
                    friendRequstInfo.status = obj.optString("status");
                    // username maps to pupilUsername, and the item's id becomes messageId.
                    friendRequstInfo.pupilUsername = obj.optString("username");
                    friendRequstInfo.messageId = obj.optInt("id");
                    friendRequests.add(friendRequstInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
