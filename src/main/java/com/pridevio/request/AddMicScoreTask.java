/*
 * Uploads one score for a course and a pupil. The constructor fixes the URL and the three values,
 * and run posts them and reports the outcome through notifyResult.
 */
package com.pridevio.request;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.pridevio.common.ServerConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

/**
 *	配音评分上传 
 */
public class AddMicScoreTask extends ApiRequest{
	private int courseId;
	private int score;
	public int pupilId;
	
	public AddMicScoreTask(int courseId, int pupilId, int score) {
		super(ServerConfig.scoreUrl);	
		this.courseId = courseId;
		this.pupilId = pupilId;
		this.score = score;
	}

	public int getCourseId() {
		return courseId;
	}
	
	public int getScore() {
		return score;
	}

	@Override
	public void run() {
		try {			
			
			// All three values are sent as decimal strings; for example, a score of 85 becomes
			// "85".
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("courseId", String.valueOf(courseId));
			map.put("pupilId", String.valueOf(pupilId));
			map.put("score", String.valueOf(score));

			Logger.debug("--ReqAddMicScore----------map:" + map);
			String result = NetworkUtils.post(this, map);
			Logger.debug("--ReqAddMicScore----------result:" + result);
			
			if(!TextUtils.isEmpty(result)){
				JSONObject resultJson = new JSONObject(result);
				// A missing or null flag counts as 1, so only an explicit 0 gives 220. Any other
				// flag, an empty reply or any exception gives 221.
				int flag = resultJson.isNull("flag") ? 1:resultJson.optInt("flag");
				if (flag == 0) {		
					notifyResult(220, this);
				}else{
					notifyResult(221, this);
				}
			}else{
				notifyResult(221, this);
			}
		} catch (Exception e) {			
			e.printStackTrace();
			notifyResult(221, this);
		}
		
	}

}
