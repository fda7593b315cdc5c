/*
 * Finds users by a keyword (username, name or phone): pupils and teachers, for adding contacts.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ClassDetailInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports 239 with the pupils found (getUserList) and the teachers found (getDetailList), both
 * possibly empty, or 240 when the search fails.
 */
public class SearchRequest extends ApiRequest {

	private String keyword;
	private List<UserInfo> userList = new ArrayList<UserInfo>();
	private List<ClassDetailInfo> detailList = new ArrayList<ClassDetailInfo>();

	public SearchRequest(String keyword) {
		super(ServerConfig.searchUserUrl);
		this.keyword = keyword;
	}

	public List<UserInfo> getUserList() {
		return userList;
	}

	public List<ClassDetailInfo> getDetailList() {
		return detailList;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The keyword goes into the form exactly as given, with no trimming or empty check.
			map.put("keyword", keyword);
			// The searcher is identified by the user id from the SubjectManager singleton, and the
			// user type is always sent as "student".
			map.put("userId", String.valueOf(SubjectManager.getInstance().getUserId()));
			map.put("userType", "student");
			String result = NetworkUtils.post(this, map);
			if (TextUtils.isEmpty(result)) {
				notifyResult(240, this);
				return;
			}
			JSONObject json = new JSONObject(result);
			JSONObject data = json.optJSONObject("data");
			// Success needs both flag 0 (a missing flag reads as 1) and a "data" object; either
			// one missing reports 240 with both lists empty.
			if (json.optInt("flag", 1) != 0 || data == null) {
				notifyResult(240, this);
				return;
			}
			JSONArray pupils = data.optJSONArray("pupils");
			// A missing "pupils" array just skips this loop, so a reply with only teachers still
			// succeeds.
			for (int i = 0; pupils != null && i < pupils.length(); i++) {
				JSONObject o = pupils.getJSONObject(i);
				UserInfo user = new UserInfo();
				// A missing pupilId is marked -1, and missing text fields become "".
				user.pupilId = o.optInt("pupilId", -1);
				user.pupilUsername = o.optString("pupilUsername");
				user.pupilRealName = o.optString("pupilName");
				user.pupilHeaderPic = o.optString("pupilHeaderPic");
				user.grade = o.optString("grade");
				user.school = o.optString("school");
				user.alias = o.optString("alias");
				// The chat account fields are set only when an "im" object is present; otherwise
				// they keep UserInfo's defaults.
				JSONObject im = o.optJSONObject("im");
				if (im != null) {
					user.account = im.optString("accid");
					user.imUserType = im.optString("userType");
				}
				userList.add(user);
			}
			JSONArray teachers = data.optJSONArray("teachers");
			for (int i = 0; teachers != null && i < teachers.length(); i++) {
				JSONObject o = teachers.getJSONObject(i);
				ClassDetailInfo teacher = new ClassDetailInfo();
				// A missing teacher id becomes -1.
				teacher.teacherId = o.optInt("id", -1);
				teacher.userName = o.optString("username");
				teacher.realName = o.optString("realname");
				teacher.displayName = teacher.realName;
				teacher.schoolName = o.optString("schoolName");
				// The avatar is the header picture number turned into text: headerPicture 57 gives
				// "57", and a missing value gives "-1".
				teacher.headerPicId = o.optInt("headerPicture", -1);
				teacher.avatar = String.valueOf(teacher.headerPicId);
				JSONObject im = o.optJSONObject("im");
				// A teacher without an "im" object gets an empty chat account rather than null.
				teacher.imAccount = im == null ? "" : im.optString("accid");
				detailList.add(teacher);
			}
			notifyResult(239, this);
		} catch (Exception e) {
			// Entries parsed before the exception stay in both lists, even though 240 is reported.
			e.printStackTrace();
			notifyResult(240, this);
		}
	}
}
