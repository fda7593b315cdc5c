/*
 * Downloads the tag groups for one subject type and user, stores each tag and announces the
 * change. run posts the query as a single params JSON field. On flag 0, parseTags walks every
 * group and its tags, builds a TagInfo per tag, adds it to tagInfos and saves it through the
 * application's DataManager, then sends a broadcast and reports the outcome. Result codes split
 * the cases: 261 when tags were found, 262 when none, 265 if parsing throws, 185 for a NO_AUTH
 * message, 274 for other server failures, and 263 for a null reply or an exception in run.
 */
package com.pridevio.request;

import android.content.Context;
import android.content.Intent;

import com.pridevio.activity.ClientApplication;
import com.pridevio.data.DataManager;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.TagInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsRequest extends ApiRequest {

    private String subjectType;
    private String userName;
    private Context context;
    /**
     * Never cleared, so it collects tags across runs, and the 261 or 262 choice reads its total
     * size.
     */
    ArrayList<TagInfo> tagInfos = new ArrayList<TagInfo>();
    private DataManager storage;

    public TagsRequest(Context context, String subjectType, String userName) {
        super(ServerConfig.getInstance().getAppServletUrl(TagsRequest.class.toString()));
        this.subjectType = subjectType;
        this.context = context;
        this.userName = userName;
        // The data manager is fetched once at construction from the application singleton.
        storage = ClientApplication.getInstance().getDataManager();
    }

    @Override
    public void run() {

        String jsonStr;
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject params = new JSONObject();
        try {
            params.put("dataType", "getTagInfos");
            params.put("subjectType", subjectType);
            params.put("userName", userName);

            map.put("params", params.toString());
            Logger.log("yang---ReqGetTagsInfo--------params=" + params);
            jsonStr = NetworkUtils.post(this, map);
            Logger.log("yang---ReqGetTagsInfo--------result=" + jsonStr);

            if (jsonStr != null) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A missing flag counts as failure; getInt throws on a non-numeric flag, which the
                // catch reports as 263.
                int flag = jsonObject.isNull("flag") ? 1 : jsonObject.getInt("flag");// 返回码:0表示成功
                if (flag == 0) {
                    parseTags(jsonObject);
                } else {

                    String msg = jsonObject.isNull("msg") ? null : jsonObject
                            .optString("msg");
                    // NO_AUTH gets its own code and returns at once, skipping the generic 274.
                    if ("NO_AUTH".equals(msg)) {
                        notifyResult(185, this);
                        return;
                    }

                    notifyResult(274, this);

                }
            } else {
                notifyResult(263, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(263, this);

        }
    }

    private void parseTags(JSONObject jsonObject) {

        try {
            // Any exception in this block, such as a group missing typeName, alias or id, stops
            // parsing and reports 265; tags already saved stay stored and no broadcast is sent.
            JSONArray array = jsonObject.getJSONArray("result");

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String typeName = object.getString("typeName");
                String alias = object.getString("alias");
                String id_typeName = object.getString("id");

                Object object2 = object.get("tags");

                // Groups whose tags value is not an array are skipped; get throws when the key is
                // absent, which ends the whole parse with 265.
                if (object2 == null || !(object2 instanceof JSONArray)) {
                    continue;
                }

                object2 = object.getJSONArray("tags");

                if (object2 == null) {
                    continue;
                }

                JSONArray jsonArray = object.getJSONArray("tags");

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject itemObject = jsonArray.getJSONObject(j);
                    TagInfo tagInfo = new TagInfo();

                    tagInfo.id = itemObject.isNull("id") ? "" : itemObject
                            .getString("id");

                    String subjectType = itemObject.isNull("subjectType") ? ""
                            : itemObject.getString("subjectType");
                    tagInfo.subjectType = subjectType;
                    // category and categoryUsername come from this request rather than from the
                    // tag, linking each stored tag back to the query that fetched it.
                    tagInfo.category = this.subjectType;
                    tagInfo.categoryUsername = userName;
                    // A null userName becomes the literal text "null", not an empty string.
                    tagInfo.userName = itemObject.isNull("userName") ? "null"
                            : itemObject.getString("userName");
                    tagInfo.topicTag = itemObject.isNull("topicTag") ? ""
                            : itemObject.getString("topicTag");
                    tagInfo.tagId = itemObject.isNull("tagId") ? "" : itemObject
                            .getString("tagId");

                    tagInfo.tagTypeId = itemObject.isNull("tagTypeId") ? ""
                            : itemObject.getString("tagTypeId");
                    if ("null".equals(tagInfo.tagTypeId)) {
                        //若tagId对应的tagTypeId不对，则强制采用系统默认的
                        tagInfo.tagTypeId = "11";
                    }
                    tagInfo.typeName = typeName;
                    tagInfo.alias = alias;
                    tagInfo.id_typeName = id_typeName;

                    tagInfos.add(tagInfo);
                    // Each tag is saved as soon as it is built, so a later failure leaves earlier
                    // tags stored.
                    storage.saveTagInfo(context, tagInfo, true);

                }
            }

            // The broadcast goes out before the result is reported, and only when parsing got
            // through every group.
            sendTagsChangedBroadcast(context);
            notifyResult(tagInfos.isEmpty() ? 262 : 261, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(265, this);
        }

    }

    private void sendTagsChangedBroadcast(Context context) {
        Intent intent = new Intent("com.yangment.cuotiben.tagschanged");
        context.sendBroadcast(intent);
    }

}
