/*
 * Fetches every grade and stores them on the device. The constructor takes its URL from
 * ServerConfig's target URL for this class. run posts one form field, "params", which holds a JSON
 * object with dataType "getGrades". It turns the reply's "result" array into GradeInfo entries in
 * gradeList, saves that list through the application's DataManager using the stored context, and
 * then notifies listeners.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads all grades from the server and saves them in the DataManager. Reports 305 with the list,
 * or 306 when the reply is empty, not flag 0, or cannot be read.
 */
public class GradeListRequest extends ApiRequest {

	/**
	 * Used only as the argument to saveGrades.
	 */
	private Context context;
	private List<GradeInfo> gradeList = new ArrayList<GradeInfo>();

	public GradeListRequest(Context context) {
		super(ServerConfig.getInstance().getTargetUrl(GradeListRequest.class.toString(), ""));
		this.context = context;
	}

	public List<GradeInfo> getGradeList() {
		return gradeList;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject params = new JSONObject();
			params.put("dataType", "getGrades");
			map.put("params", params.toString());
			String result = NetworkUtils.post(this, map);
			if (TextUtils.isEmpty(result)) {
				notifyResult(306, this);
				return;
			}
			JSONObject json = new JSONObject(result);
			// A reply with no flag reads as 1, so it counts as a failure: {"result":[]} gives 306,
			// while {"flag":0} goes on.
			if (json.optInt("flag", 1) != 0) {
				notifyResult(306, this);
				return;
			}
			JSONArray array = json.optJSONArray("result");
			// A missing or non-array "result" leaves the list empty, and that empty list is still
			// saved and reported as 305.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				GradeInfo grade = new GradeInfo();
				// A missing gradeId becomes 0 and a missing gradeName becomes "".
				grade.id = item.optInt("gradeId");
				grade.name = item.optString("gradeName");
				gradeList.add(grade);
			}
			ClientApplication.getInstance().getDataManager().saveGrades(context, gradeList);
			notifyResult(305, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(306, this);
		}
	}
}
