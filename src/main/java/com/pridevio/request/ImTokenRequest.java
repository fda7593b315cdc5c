/*
 * Fetches the instant-messaging account id and token for a user and keeps them in the
 * SubjectManager singleton. run posts the user id and type, and saveImToken reads the two values
 * from a flag-0 response's data object before 340 is reported. An empty reply, a non-zero or
 * missing flag, or any thrown exception reports 341.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectManager;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取IM相关的token
 */
public class ImTokenRequest extends ApiRequest {

    private int userId;
    private String userType;

    public ImTokenRequest(int userId, String userType) {
        super(ServerConfig.imTokenUrl);
        this.userId = userId;
        this.userType = userType;
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", String.valueOf(userId));
        map.put("userType", userType);

        String result = null;
        try {
            Logger.log("----ReqGetTokenAboutIM-----result=" + map.toString());
            result = NetworkUtils.post(this, map);
            // the response carries the IM token, so only its presence is logged
            Logger.log("----ReqGetTokenAboutIM-----received=" + !TextUtils.isEmpty(result));

            if (!TextUtils.isEmpty(result)) {

                JSONObject json = new JSONObject(result);
                // A null or absent flag is read as 1, so only an explicit 0 counts as success.
                int flag = json.isNull("flag") ? 1 : json.optInt("flag");

                if (flag == 0) {// 最数据请求成功

                    // getJSONObject throws if data is missing or not an object, which reaches the
                    // catch and reports 341 instead of 340.
                    JSONObject dataObject = json.getJSONObject("data");
                    if (dataObject != null) {
                        saveImToken(dataObject);
                    }
                    notifyResult(340, this);

                } else {// 请求错误
                    notifyResult(341, this);
                }
            } else {
                notifyResult(341, this);
            }

        } catch (Exception e) {
            notifyResult(341, this);
            e.printStackTrace();
        }
    }

    private void saveImToken(JSONObject dataObject) {
        String accid = "";
        String token = "";
        try {
            // Null fields become empty strings; if either read throws, neither setter runs, so the
            // stored pair is never half-updated from this response.
            accid = dataObject.isNull("accid") ? "" : dataObject.getString("accid");
            token = dataObject.isNull("token") ? "" : dataObject.getString("token");
            SubjectManager.getInstance().setImAccid(accid);
            SubjectManager.getInstance().setImToken(token);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
