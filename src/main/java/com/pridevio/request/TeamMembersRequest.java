/*
 * Fetches the member list of one team and holds each member record in a TeamInfo. run posts the
 * team id. On flag 0 with a non-empty data array, parseTeams builds a fresh list and 245 is
 * reported. An empty reply, a non-zero or missing flag, or any exception reports 246.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.TeamInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取某个分组的成员列表
 */
public class TeamMembersRequest extends ApiRequest {

    /**
     * Null until a non-empty data array has been parsed.
     */
    public List<TeamInfo> getTeams() {
        return teams;
    }

    private List<TeamInfo> teams;

    private String teamId;

    public TeamMembersRequest(String teamId) {
        super(ServerConfig.teamMembersUrl);
        this.teamId = teamId;
    }

    @Override
    public void run() {
        super.run();

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // The id is sent exactly as given, as a string.
            map.put("teamId", teamId);
            Logger.log("--ReqGetTeamMembersList----------map:" + map);
            String jsonString = NetworkUtils.post(this, map);
            Logger.log("--ReqGetTeamMembersList----------result:" + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                int flag = jsonObject.isNull("flag") ? 1 : jsonObject.optInt("flag");
                if (flag == 0) {
                    JSONArray array = jsonObject.optJSONArray("data");
                    // An empty or missing data array still reports 245 and leaves teams unchanged.
                    if (array != null && array.length() > 0) {
                        parseTeams(array);
                    }
                    notifyResult(245, this);//获取成功
                } else {
                    notifyResult(246, this);//获取失败
                }
            } else {
                notifyResult(246, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(246, this);
        }
    }

    private void parseTeams(JSONArray jsonArray) {
        // Replaced on each parse rather than appended to.
        this.teams = new ArrayList<TeamInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            TeamInfo teamInfo = new TeamInfo();
            // Entries are not null-checked here: a non-object entry makes the next line throw,
            // run's catch reports 246, and teams keeps the entries parsed before it.
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            // The opt getters default missing strings to "" and missing numbers to 0.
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
            teams.add(teamInfo);
        }
    }
}
