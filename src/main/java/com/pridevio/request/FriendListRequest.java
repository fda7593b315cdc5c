/*
 * Fetches a user's friend list from the server and parses the returned pupils into UserInfo
 * objects for getFriends. The constructor picks the endpoint from the type and rejects unknown
 * types. run posts userId and userType, then reports 233 on success, or 234 on an empty reply, a
 * non-zero flag or any exception.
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

public class FriendListRequest extends ApiRequest {
    /**
     * These constants select the endpoint only; both types parse the reply the same way in run.
     */
    public final static int TYPE_FRIENDS = 0, TYPE_TEACHERS = 1;

    private int userId, requestType = TYPE_FRIENDS;

    private String userType;

    private List<UserInfo> friends;

    public List<UserInfo> getFriends() {
        return friends;
    }

    /**
     * The URL is set through setUrl after the implicit super constructor. An unknown type throws
     * IllegalArgumentException before any field is stored.
     */
    public FriendListRequest(int id, String userType, int type) {
        switch (type) {
            case TYPE_FRIENDS:
                setUrl(ServerConfig.friendFindAllUrl);
                break;
            case TYPE_TEACHERS:
                setUrl(ServerConfig.findMyTeachersUrl);
                break;
            default:
                throw new IllegalArgumentException("请指定请求类型");
        }
        userId = id;
        this.userType = userType;
        requestType = type;
    }

    @Override
    public void run() {
        super.run();
        String result = "";
        try {
            Map<String, String> request = new HashMap<>();
            request.put("userId", userId + "");
            request.put("userType", userType);

            Logger.debug("--ReqGetFriendList----------map:" + request);

            result = NetworkUtils.post(this, request);

            Logger.debug("--ReqGetFriendList----------result:" + result);

            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // A missing or null flag counts as failure; only 0 goes on to parsing.
                int flag = jsonObject.isNull("flag") ? 1 : jsonObject.optInt("flag");
                if (flag == 0) {
                    switch (requestType) {
                        case TYPE_FRIENDS:
                        default:
                            // Both request types reach the default branch and read data.pupils.
                            // getJSONObject and getJSONArray throw when either is missing, and the
                            // catch reports 234.
                            JSONObject obj = jsonObject.getJSONObject("data");
                            if (jsonObject != null) {
                                parseFriends(obj.getJSONArray("pupils"));
                            }
                            notifyResult(233, this);
                            break;
                    }
                } else {
                    notifyResult(234, this);
                }
            } else {
                notifyResult(234, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(234, this);
        }
    }

    /**
     * friends is created only when the array has items, so an empty array leaves it null. If an
     * element is not an object, getJSONObject throws, the items read so far are kept, and run
     * still reports 233.
     */
    private void parseFriends(JSONArray data) {
        try {
            if (data != null && data.length() > 0) {
                friends = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    UserInfo userInfo = new UserInfo();
                    JSONObject obj = data.getJSONObject(i);
                    userInfo.pupilId = obj.optInt("pupilId");
                    userInfo.pupilUsername = obj.optString("pupilUsername");
                    // The server key is pupilPhonenumber with a lower-case n, and the real name
                    // comes from pupilName.
                    userInfo.pupilPhoneNumber = obj.optString("pupilPhonenumber");
                    userInfo.pupilRealName = obj.optString("pupilName");
                    userInfo.pupilHeaderPic = obj.optString("pupilHeaderPic");
                    userInfo.gender = obj.optString("gender");
                    userInfo.region = obj.optString("region");
                    userInfo.school = obj.optString("school");
                    userInfo.grade = obj.optString("grade");
                    userInfo.alias = obj.optString("alias");
                    // The im object is optional; without it, imUserType and account stay at
                    // UserInfo's defaults.
                    JSONObject imObj = obj.optJSONObject("im");
                    if (imObj != null) {
                        userInfo.imUserType = imObj.optString("userType");
                        userInfo.account = imObj.optString("accid");
                    }
                    Logger.debug("--ReqGetFriendList-----parseJsonData-----userInfo.pupilRealName:" + userInfo.pupilRealName + ",userInfo.account=" + userInfo.account);
                    friends.add(userInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
