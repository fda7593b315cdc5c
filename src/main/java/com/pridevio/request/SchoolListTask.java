/*
 * Downloads the school directory (province, city, district, school) into the DataManager, for
 * the school picker.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.SchoolInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A null or empty province loads all provinces. Each province's schools replace the ones saved
 * for it before. Reports 168 when saved (also when the server knows no school there), 169 when
 * the call fails.
 */
public class SchoolListTask extends ApiRequest {

	private Context context;
	private String province;

	public SchoolListTask(Context context, String province) {
		super(ServerConfig.getInstance().getTargetUrl(SchoolListTask.class.toString(), ""));
		this.context = context;
		this.province = province;
	}

	@Override
	public void run() {
		try {
			JSONObject params = new JSONObject();
			params.put("dataType", "getSchools");
			params.put("province", province == null ? "" : province);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("params", params.toString());
			String result = NetworkUtils.post(this, map);
			if (TextUtils.isEmpty(result)) {
				notifyResult(169, this);
				return;
			}
			JSONObject json = new JSONObject(result);
			if (json.optInt("flag", 1) != 0) {
				notifyResult(169, this);
				return;
			}
			Map<String, List<SchoolInfo>> byProvince = new LinkedHashMap<String, List<SchoolInfo>>();
			if (!TextUtils.isEmpty(province)) {
				byProvince.put(province, new ArrayList<SchoolInfo>());
			}
			JSONArray array = json.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				SchoolInfo school = new SchoolInfo();
				school.city = o.optString("city");
				school.district = o.optString("district");
				school.school = o.optString("school");
				String key = o.optString("province");
				if (!byProvince.containsKey(key)) {
					byProvince.put(key, new ArrayList<SchoolInfo>());
				}
				byProvince.get(key).add(school);
			}
			for (Map.Entry<String, List<SchoolInfo>> entry : byProvince.entrySet()) {
				ClientApplication.getInstance().getDataManager().saveSchools(context, entry.getKey(), entry.getValue());
			}
			notifyResult(168, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(169, this);
		}
	}
}
