/*
 * Fetches the teams a user belongs to, by user id and type. run posts both values. On flag 0 with
 * a non-empty data array, parseTeams builds a fresh TeamInfo list, each entry with an optional
 * teacher name pair, and 235 is reported. An empty reply, a non-zero or missing flag, or any
 * exception reports 236.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ClassDetailInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.TeamInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamListRequest extends ApiRequest {

    /**
     * Returns null until parseTeams has run, so it stays null even after a successful reply whose
     * data array is empty.
     */
    public List<TeamInfo> getTeams() {
        return teams;
    }

    private List<TeamInfo> teams;

    private int userId;
    private String userType;

    public TeamListRequest(int userId, String userType) {
        super(ServerConfig.teamFindAllUrl);
        this.userId = userId;
        this.userType = userType;
    }

    @Override
    public void run() {
        super.run();

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", String.valueOf(userId));
            map.put("userType", userType);
            Logger.log("--ReqGetTeamList----------map:" + map);
            String jsonString = NetworkUtils.post(this, map);
            Logger.log("--ReqGetTeamList----------result:" + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                int flag = jsonObject.isNull("flag") ? 1 : jsonObject.optInt("flag");
                // An empty or absent data array still counts as success and leaves teams as it
                // was.
                if (flag == 0) {
                    JSONArray array = jsonObject.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        parseTeams(array);
                    }
                    notifyResult(235, this);//获取成功
                } else {
                    notifyResult(236, this);//获取失败
                }
            } else {
                notifyResult(236, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(236, this);
        }
    }

    private void parseTeams(JSONArray jsonArray) {
        // Each parse replaces the list, so earlier results are dropped rather than appended to.
        this.teams = new ArrayList<TeamInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);//这里一定要用optJSONObject，否则会抛异常
            // Entries that are not objects are skipped.
            if (jsonObject == null) {
                continue;
            }
            TeamInfo teamInfo = new TeamInfo();
            // The opt getters never throw: missing strings become "" and numbers 0, so a partial
            // entry still yields a TeamInfo.
            teamInfo.subjectName = jsonObject.optString("subjectName");
            teamInfo.count = jsonObject.optString("count");
            teamInfo.teamId = jsonObject.optInt("id");//teamid
            teamInfo.createTime = jsonObject.optLong("createTime");
            teamInfo.tid = jsonObject.optInt("tid");
            teamInfo.userId = jsonObject.optInt("userId");
            teamInfo.tname = jsonObject.optString("tname");
            teamInfo.userType = jsonObject.optString("userType");
            teamInfo.announcement = jsonObject.optString("announcement");
            teamInfo.intro = jsonObject.optString("intro");
            teamInfo.magree = jsonObject.optString("magree");
            teamInfo.joinmode = jsonObject.optString("joinmode");
            teamInfo.custom = jsonObject.optString("custom");
            teamInfo.icon = jsonObject.optString("icon");
            teamInfo.beinvitemode = jsonObject.optString("beinvitemode");
            teamInfo.invitemode = jsonObject.optString("invitemode");
            teamInfo.uptinfomode = jsonObject.optString("uptinfomode");
            Logger.log("--ReqGetTeamList--parseJsonData--------teamInfo.tname=" + teamInfo.tname);
            // Only realname and username are read from the nested user; without it teacherInfo
            // stays unset.
            JSONObject teacherJson = jsonObject.optJSONObject("user");
            if (teacherJson != null) {
                ClassDetailInfo teacherInfo = new ClassDetailInfo();
                teacherInfo.realName = teacherJson.optString("realname");
                teacherInfo.userName = teacherJson.optString("username");
                teamInfo.teacherInfo = teacherInfo;
            }
            teams.add(teamInfo);
        }
    }
}
