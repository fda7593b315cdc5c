/*
 * Loads the home page's banners (MainPageFragment): title, picture URL and link of each.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.common.TextBean;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports 309 with the banners (an empty list when there are none), or 310 when the call fails.
 * Each TextBean holds the title as label, the picture URL as subtitle and the link as link.
 */
public class BannerListRequest extends ApiRequest {

	private List<TextBean> imageList = new ArrayList<TextBean>();

	public BannerListRequest() {
		super(ServerConfig.getInstance().bannerUrl);
	}

	public List<TextBean> getImageList() {
		return imageList;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("position", "home");
			String result = NetworkUtils.post(this, map);
			if (TextUtils.isEmpty(result)) {
				notifyResult(310, this);
				return;
			}
			JSONObject json = new JSONObject(result);
			if (json.optInt("flag", 1) != 0) {
				notifyResult(310, this);
				return;
			}
			JSONArray array = json.optJSONArray("banners");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				TextBean bean = new TextBean();
				bean.setLabel(item.optString("title"));
				bean.setSubtitle(item.optString("image"));
				bean.setLink(item.optString("link"));
				imageList.add(bean);
			}
			notifyResult(309, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(310, this);
		}
	}
}
