/*
 * Asks for the URL of the still picture of a teacher's intro video.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Reports 292 with getThumbnailUrl(), or 293 when the video or its picture is unknown. */
public class ThumbnailRequest extends ApiRequest {

	private String videoId;
	private String thumbnailUrl;

	public ThumbnailRequest(String videoId) {
		super(ServerConfig.getInstance().getPxUrl(ThumbnailRequest.class.toString()));
		this.videoId = videoId;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("dataType", "video_thumbnail");
			// The video id is sent as given under "video_id", along with dataType
			// "video_thumbnail".
			map.put("video_id", videoId);
			String result = NetworkUtils.post(this, map);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				JSONObject data = json.optJSONObject("data");
				// A reply without a "data" object gives an empty name, which leads to 293.
				String name = data == null ? "" : data.optString("thumbnail");
				// Both a flag of 0 and a non-empty thumbnail name are required.
				if (json.optInt("flag", 1) == 0 && !TextUtils.isEmpty(name)) {
					// The full URL is the download prefix followed directly by the returned name,
					// with no separator added.
					thumbnailUrl = ServerConfig.downloadUrlPrefix + name;
					notifyResult(292, this);
					return;
				}
			}
			// An empty reply, a nonzero or missing flag, and an empty name all end here, and
			// thumbnailUrl stays null.
			notifyResult(293, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(293, this);
		}
	}
}
