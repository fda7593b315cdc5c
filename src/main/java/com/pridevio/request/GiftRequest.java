/*
 * Reads or updates a pupil's gift record on the server, chosen by the operation code, and caches
 * the record returned. Callers set the input an operation needs before run: setGiftInfo for 1, or
 * a count setter for 2 to 4. run wraps a JSON payload under the params key, posts it, and on a
 * zero flag flattens the reply's result object into a slash-separated string saved through
 * SubjectManager. Only operation 0 reports to listeners, with 115, 116 or 112.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.GiftInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectManager;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftRequest extends ApiRequest {
    private String pupilUsername;

    /**
     * 0 fetches the record and 1 uploads the whole record from giftInfo. 2, 3 and 4 add
     * juiceCount, biscuitCount or chocolateCount to one item. Any other value sends an empty map.
     */
    private int operation;

    private GiftInfo giftInfo;

    /**
     * The three counts default to 0, so an update run without its setter sends addCount 0.
     */
    private int biscuitCount = 0;

    private int juiceCount = 0;

    private int chocolateCount = 0;

    //初始化请求参数
    public GiftRequest(String username, int op) {
        // The URL comes from ServerConfig's appServlet lookup, keyed by this class name.
        super(ServerConfig.getInstance().getAppServletUrl(
                GiftRequest.class.toString()));
        pupilUsername = username;
        operation = op;
    }

    public void setGiftInfo(GiftInfo gift) {
        giftInfo = gift;
    }

    public void setBiscuitCount(int count) {
        biscuitCount = count;
    }

    public void setJuiceCount(int juiceCount) {
        this.juiceCount = juiceCount;
    }

    public void setChocolateCount(int chocolateCount) {
        this.chocolateCount = chocolateCount;
    }

    @Override
    public void run() {
        try {

            // flag starts at 1, so failure is assumed until the reply says 0.
            int flag = 1;
            String result = "";

            // 创建一个map用来装要传递到服务器上的参数
            Map<String, String> request = new HashMap<>();
            JSONObject json = new JSONObject();

            if (operation == 0) {
                json.put("dataType", "getGiftInfo");
                json.put("pupilUsername", pupilUsername);
                request.put("params", json.toString());
            } else if (operation == 1) {

                // Operation 1 dereferences giftInfo, so setGiftInfo must be called first.
                // Otherwise the NullPointerException goes to the catch and no result is reported.
                JSONObject subObj = new JSONObject();
                subObj.put("id", giftInfo.id);
                subObj.put("pupilUsername", giftInfo.pupilUsername);
                subObj.put("milk", giftInfo.milk);
                subObj.put("juice", giftInfo.juice);
                subObj.put("biscuit", giftInfo.biscuit);
                subObj.put("chocolate", giftInfo.chocolate);
                subObj.put("mysticalBox", giftInfo.mysticalBox);
                subObj.put("coin", giftInfo.coin);
                subObj.put("lastCheckTime", giftInfo.lastCheckTime);
                subObj.put("parentCheckTime", giftInfo.parentCheckTime);
                subObj.put("currentTime", giftInfo.currentTime);
                subObj.put("continousDays", giftInfo.continousDays);

                json.put("dataType", "updateGiftInfo");
                json.put("giftInfo", subObj);

                request.put("params", json.toString());
            } else if (operation == 2) {
                // Operations 2 to 4 differ only in updateItem and in which counter supplies
                // addCount.
                json.put("dataType", "updateGiftCount");
                json.put("pupilUsername", pupilUsername);
                json.put("updateItem", "juice");
                json.put("addCount", juiceCount);

                request.put("params", json.toString());
            } else if (operation == 3) {
                json.put("dataType", "updateGiftCount");
                json.put("pupilUsername", pupilUsername);
                json.put("updateItem", "biscuit");
                json.put("addCount", biscuitCount);

                request.put("params", json.toString());
            } else if (operation == 4) {
                json.put("dataType", "updateGiftCount");
                json.put("pupilUsername", pupilUsername);
                json.put("updateItem", "chocolate");
                json.put("addCount", chocolateCount);

                request.put("params", json.toString());
            }

            Log.d("xiaoming", "-------------request:" + request.toString());

            result = NetworkUtils.post(this, request);

            Log.d("xiaoming", "-------------result:" + result);

            // For operation 0, an empty reply gives 112, a non-zero or missing flag gives 116, and
            // a successful parse gives 115.
            if (operation == 0) {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    flag = !jsonObject.isNull("flag") ? jsonObject.optInt("flag") : 1;
                    if (flag == 0) {
                        parseGiftInfo(jsonObject);
                        notifyResult(115, this);
                    } else {
                        notifyResult(116, this);
                    }
                } else {
                    notifyResult(112, this);
                }
            } else {
                // Update operations save the returned record on success but never call
                // notifyResult, whatever the outcome.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    flag = !jsonObject.isNull("flag") ? jsonObject.optInt("flag") : 1;
                    if (flag == 0) {
                        Log.d("xiaoming", "---------------parseGiftInfo");
                        parseGiftInfo(jsonObject);
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions are logged; operation 0 also reports them as 112, the others notify no one.
            e.printStackTrace();
            if (operation == 0) {
                notifyResult(112, this);
            }
        }
    }

    /**
     * Reads the result object and saves its twelve fields joined by slashes in a fixed order: id,
     * pupilUsername, milk, juice, biscuit, chocolate, mysticalBox, coin, lastCheckTime,
     * parentCheckTime, currentTime, continousDays. A missing result object saves nothing.
     */
    private void parseGiftInfo(JSONObject jsonData) {
        if (jsonData != null) {
            JSONObject jsonObject = jsonData.optJSONObject("result");
            Log.d("xiaoming", "*****************jsonObject:" + jsonObject);
            if (jsonObject != null) {
                String key = "";
                String milkValue = "";
                String juiceValue = "";
                String biscuitValue = "";
                String mysticalBox = "";
                String chocolate = "";
                String coin = "";
                String lastCheckTime = "";
                String currentTime = "";
                String continousDays = "";
                String giftInfo = "";
                String parentCheckTime = "";
                String id = "";

                // 各字段以"/"拼接成礼物信息字符串
                id = jsonObject.isNull("id") ? "" + 0 : jsonObject.optInt("id") + "";
                // key is still empty at this point, so the id goes in without a leading slash.
                key = "".equals(key) ? id : "/" + id;

                String pupilUsername = jsonObject.isNull("pupilUsername") ? "" : jsonObject.optString("pupilUsername");
                key = key + "/" + pupilUsername;

                milkValue = jsonObject.isNull("milk") ? "" + 0 : jsonObject.optInt("milk") + "";
                key = key + "/" + milkValue;
                juiceValue = jsonObject.isNull("juice") ? "" + 0 : jsonObject.optInt("juice") + "";
                key = key + "/" + juiceValue;
                biscuitValue = jsonObject.isNull("biscuit") ? "" + 0 : jsonObject.optInt("biscuit") + "";
                key = key + "/" + biscuitValue;
                chocolate = jsonObject.isNull("chocolate") ? "" + 0 : jsonObject.optInt("chocolate") + "";
                key = key + "/" + chocolate;
                mysticalBox = jsonObject.isNull("mysticalBox") ? "" + 0 : jsonObject.optInt("mysticalBox") + "";
                key = key + "/" + mysticalBox;
                coin = jsonObject.isNull("coin") ? "" + 0 : jsonObject.optInt("coin") + "";
                key = key + "/" + coin;
                lastCheckTime = jsonObject.isNull("lastCheckTime") ? "" + 0 : jsonObject.optLong("lastCheckTime") + "";
                key = key + "/" + lastCheckTime;
                parentCheckTime = jsonObject.isNull("parentCheckTime") ? "" + 0 : jsonObject.optLong("parentCheckTime") + "";
                key = key + "/" + parentCheckTime;
                currentTime = jsonObject.isNull("currentTime") ? "" + 0 : jsonObject.optLong("currentTime") + "";
                key = key + "/" + currentTime;
                continousDays = jsonObject.isNull("continousDays") ? "" + 0 : jsonObject.optInt("continousDays") + "";
                key = key + "/" + continousDays;
                giftInfo = key;
                Log.d("xiaoming", "---------------giftInfoStr:" + giftInfo);
                // The joined string is the only output of the parse; nothing is stored on this
                // request object.
                SubjectManager.getInstance().saveGiftInfo(giftInfo);
            }
        }
    }
}
