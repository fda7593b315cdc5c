/*
 * One step of syncing a local topic to the server: finds out whether the topic's data (type 1) or
 * one of its pictures (type 2) still has to be uploaded. The caller then uploads it.
 */
package com.pridevio.engine.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.ImageCache;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Type 1 reports 276 when the server has no topic of this user with these picture keys (upload
 * it), 277 when it has. Type 2 reports 278 when the server lacks the picture of getUrlKey() and
 * it is in the local topic cache (upload that file with CommonUtils.uploadFile), 277 otherwise.
 * A failed check reports 277, so the sync is not held up; the next sync tries again.
 */
public class ImageUploadRequest extends ApiRequest {

	private CreateTopicInfo topicInfo;
	private UserInfo userInfo;
	private int requestType = 1;
	private String urlKey;
	private int index;
	private int imageType;

	public ImageUploadRequest(Context context, CreateTopicInfo topicInfo, UserInfo userInfo) {
		this.topicInfo = topicInfo;
		this.userInfo = userInfo;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setUrlKey(String urlKey) {
		this.urlKey = urlKey;
	}

	public String getUrlKey() {
		return urlKey;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/** 1 a topic picture, 2 an answer picture. */
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public int getImageType() {
		return imageType;
	}

	public CreateTopicInfo getTopicInfo() {
		return topicInfo;
	}

	@Override
	public void run() {
		try {
			notifyResult(requestType == 2 ? checkPicture() : checkTopic(), this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(277, this);
		}
	}

	private int checkTopic() throws Exception {
		setUrl(ServerConfig.getInstance().getAppServletUrl(ImageUploadRequest.class.toString()));
		JSONObject params = new JSONObject();
		params.put("dataType", "isTopicExist");
		params.put("userId", userInfo == null ? -1 : userInfo.pupilId);
		params.put("topicurl", topicInfo.mTopUrlKey);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("params", params.toString());
		String result = NetworkUtils.post(this, map);
		if (TextUtils.isEmpty(result)) {
			return 277;
		}
		JSONObject json = new JSONObject(result);
		return json.optInt("flag", 1) == 0 && !json.optBoolean("result") ? 276 : 277;
	}

	private int checkPicture() throws Exception {
		String name = ImageCache.getFileName(urlKey);
		if (name == null || !new File(Event.TOPIC_INFO_CACHE_DIR + name).isFile()) {
			return 277;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.downloadUrlPrefix + name).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			return conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND ? 278 : 277;
		} finally {
			conn.disconnect();
		}
	}
}
