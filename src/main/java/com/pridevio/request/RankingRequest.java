/*
 * Fetches a ranking, either across all users or within one class, together with the requesting
 * user's own entry. The constructor that is called sets the mode and the endpoint. run adds
 * classId only in class mode, posts, and on flag 0 fills rankList from list and myRank from user
 * before reporting 307. A flag of 1 or a missing flag stores the server msg and reports 308, as do
 * an empty reply and any exception.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.RankingInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingRequest extends ApiRequest{

	/**
	 * 1 for the ranking across all users, 2 for the class ranking; only 2 adds a classId
	 * parameter.
	 */
	private int mode ;
	private int userId ;
	private int classId ;
	/**
	 * Copied from myRank.rank by parseMyRank; stays 0 until a successful reply, so getRankText
	 * returns "0" before then.
	 */
	private int rank ;
	private RankingInfo myRank   ;
	private List<RankingInfo> rankList ; 
	/**
	 * Default failure text, replaced by the server msg when the flag is 1 and msg is present.
	 */
	private String errorMessage = "获取排行失败";
	public RankingRequest(int userId)  //全部排行
	{
		super(ServerConfig.getInstance().getRankingAllUrl());
		this.userId = userId ;
		this.mode = 1 ;
		// Both result holders are created up front, so the getters return objects even before run.
		this.myRank = new RankingInfo() ;
		this.rankList = new ArrayList<RankingInfo>() ; 
	}
	//班级排行
	public RankingRequest(int userId,int classId)  
	{
		super(ServerConfig.getInstance().getRankingClassUrl());
		this.userId = userId ;
		this.mode = 2 ;
		this.classId = classId ;
		this.myRank = new RankingInfo() ;
		this.rankList = new ArrayList<RankingInfo>() ; 
	}


	
	public String getRankText()
	{
		return String.valueOf(rank);
	}
	public List<RankingInfo> getRankList(){
		return this.rankList ;
	}
	public RankingInfo getMyRank(){
		return this.myRank ;
	}
	
	public String getErrorMessage(){
		return errorMessage ;
	}

	@Override
	public void run() 
	{
		super.run();
		Map<String,String> params = new HashMap<String,String>();
		params.put("uid", String.valueOf(userId)) ;
		switch(this.mode){
		case 2:
			params.put("classId", String.valueOf(classId)) ;
			break ;
		default:
			break ;
		}
		try {
			String result = NetworkUtils.post(this, params);
			Log.d("info","-----ReqGetRankingListInfo--result = " + result);
			if(!(TextUtils.isEmpty(result))){

				JSONObject rObject = new JSONObject(result) ;
				if(rObject == null){
					return ;
				}
				// A missing flag stays 1 and takes the failure branch below.
				int flag = 1;
				if(!rObject.isNull("flag")){
					flag = rObject.optInt("flag");
				}
				if(flag == 0){
					//排行列表
					JSONArray rJsonArray = rObject.getJSONArray("list");
					if(rJsonArray != null && rJsonArray.length() > 0){
						parseRankList(rJsonArray);
					}
					//我的排行
					JSONObject mineJsonObject = rObject.getJSONObject("user");
					if(mineJsonObject != null){
						parseMyRank(mineJsonObject);
					}
					this.notifyResult(307, this);
				}else if(flag == 1){
					
					// Only flag 1 reaches this branch; any other non-zero flag sends no
					// notification at all.
					this.errorMessage = rObject.isNull("msg")?this.errorMessage:rObject.optString("msg");
					this.notifyResult(308, this);
				}

			}else{
				this.notifyResult(308, this);
			}
		} catch (Exception e) {
			this.notifyResult(308, this);
			e.printStackTrace();
		}
	}
	/**
	 * 解析我的排行
	 * @param jsonObject
	 */
	private void parseMyRank(JSONObject jsonObject){
		try {
			// Any exception is swallowed silently, leaving myRank and rank with whatever was set
			// before it.
			myRank.stuId = jsonObject.isNull("uid") ? 0 : jsonObject.optInt("uid");
			myRank.sumTime = jsonObject.isNull("sumtime") ? 0 : jsonObject.optLong("sumtime");
			myRank.stuHeaderUrl = jsonObject.isNull("pupilHeaderPic") ? "" : jsonObject.optString("pupilHeaderPic");
			myRank.stuName = jsonObject.isNull("pupilName") ? "" : jsonObject.optString("pupilName");
			
			// A missing rank is stored as 0, which is also what getRankText shows.
			myRank.rank = jsonObject.isNull("rank") ? 0:jsonObject.optInt("rank");
			rank = myRank.rank;
		} catch (Exception e) {
		}
	}
	/**
	 * 解析排行列表数据
	 * @param jsonArray
	 */
	private void parseRankList(JSONArray jsonArray){
		
		// Appends to rankList without clearing it, so running the same instance twice adds a
		// second set after the first. List entries get no rank value; only their order in the
		// array is kept. Each element has its own try, so a bad element is skipped.
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			
			RankingInfo rankInfo = new RankingInfo();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				 rankInfo.stuId = jsonObject.isNull("uid") ? 0 : jsonObject.optInt("uid");
				 rankInfo.sumTime = jsonObject.isNull("sumtime") ? 0 : jsonObject.optLong("sumtime");
				 rankInfo.stuHeaderUrl = jsonObject.isNull("pupilHeaderPic") ? "" : jsonObject.optString("pupilHeaderPic");
				 rankInfo.stuName = jsonObject.isNull("pupilName") ? "" : jsonObject.optString("pupilName");
				rankList.add(rankInfo);
			} catch (Exception e) {e.printStackTrace();}
		}
	}
}
