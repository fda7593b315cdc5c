/*
 * Sends one scan-info call to the app servlet URL and reports its outcome through notifyResult;
 * listing calls also collect the returned records into a list read through getScanInfos. run
 * builds a body carrying the dataType for the chosen operation, posts it under params, then maps
 * the reply's flag to a result code, handing listing replies to parseScanInfos.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ScanInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one scan-info call chosen by operation: 1 adds, 2 checks by IMEI, and 3 lists for the
 * current user. Any other value behaves like 3. An empty response sends no result code; an
 * exception sends the operation's failure code (170, 172 or 175).
 */
public class ScanInfoRequest extends ApiRequest {
	/**
	 * Must be non-null for operations 1 and 2; operation 3 ignores it and sends the stored user's
	 * pupil username as scaner.
	 */
	private ScanInfo scanInfo;//扫描信息
	private Context context;//context
	private int operation = 1;//which api is needed,1--addScanInfo,2--isScanInfoExist,3--getScanInfo
	/**
	 * parseScanInfos only appends here and nothing clears the list, so running the same request
	 * again adds records after the earlier ones.
	 */
	private List<ScanInfo> scanInfos = new ArrayList<ScanInfo>();
	
	/**
	 * default constructor
	 * @param context context
	 * @param info scaninfo
	 * @param operation api,1--addScanInfo,2--isScanInfoExist,3--getScanInfo
	 * */
	public ScanInfoRequest(Context context,ScanInfo info,int operation) {
		super(ServerConfig.getInstance().getAppServletUrl(ScanInfoRequest.class.toString()));
		this.context = context;
		this.scanInfo = info;
		this.operation = operation;
	}
	
	/**
	 * Returns the live list, not a copy; it holds records only after a listing reply has been
	 * parsed.
	 */
	public List<ScanInfo> getScanInfos(){
		return scanInfos;
	}
	
	@Override
	public void run() {
		HashMap<String,String> map = new HashMap<String,String>();
		JSONObject body = new JSONObject();
		JSONObject infoStr = new JSONObject();
		try {
			if (operation == 1) {
				body.put("dataType","addScanInfo");
				// The add call nests four fields under scanInfo, while the check call below sends
				// imei at the top level.
				infoStr.put("userName", scanInfo.getUserName());
				infoStr.put("phoneNumber", scanInfo.getPhoneNumber());
				infoStr.put("imei", scanInfo.getImei());
				infoStr.put("scaner", scanInfo.getScaner());
				
				body.put("scanInfo", infoStr);
				map.put("params", body.toString());
			}else if(operation == 2){
				body.put("dataType","isScanInfoExist");
				body.put("imei", scanInfo.getImei());
				map.put("params", body.toString());
			}else{
				body.put("dataType","getScanInfo");
				// The listing call reads the current user from DataManager, so a user must be
				// stored before it runs.
				UserInfo user = ClientApplication.getInstance().getDataManager().getUserInfo(context);
				body.put("scaner", user.pupilUsername);
				map.put("params", body.toString());
			}
			String result = NetworkUtils.post(this,map);
			Log.d("devuser", "--------------scan result:" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				if(operation == 1){
					// A missing flag counts as 1 and gives 170; flag 2 gives 172, the same code
					// the check call uses for failure, and any other flag sends nothing.
					int flag = json.isNull("flag") ? 1 : json.optInt("flag");
					if (flag == 0) {
						notifyResult(171, this);
					}else if(flag == 1){
						notifyResult(170, this);
					}else if(flag == 2){
						notifyResult(172, this);
					}
				}else if(operation == 2){
					int flag = json.isNull("flag") ? 1 : json.optInt("flag");
					if (flag == 0) {
						// Only flag 0 gives 173; anything else, including a missing flag, gives
						// 172.
						notifyResult(173, this);
					}else{
						notifyResult(172, this);
					}
				}else{
					int flag = json.isNull("flag") ? 1 : json.optInt("flag");
					if(flag == 0){
						// 174 needs both flag 0 and a parsed array; a missing scanInfos array or a
						// bad element gives 175.
						if(parseScanInfos(json)){
							notifyResult(174, this);
						}else{
							notifyResult(175, this);
						}
					}else{
						notifyResult(175, this);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(operation == 1 ? 170 : (operation == 2 ? 172 : 175), this);
		}
	}
	
	
	/**
	 * Returns true when scanInfos is an array, even an empty one, and false when it is absent or
	 * not an array; if element 2 of three is not an object, getJSONObject throws after two records
	 * were added, so it returns false with those two kept.
	 */
	private boolean parseScanInfos(JSONObject json){
		boolean success = false;
		JSONArray scanArray = json.optJSONArray("scanInfos");
		if(scanArray != null){
			int length = scanArray.length();
			if(length > 0){
				ScanInfo scan = null;
				try {
					JSONObject scanInfo = null;
					for(int i = 0; i < length ; i++){
						scan = new ScanInfo();
						scanInfo = scanArray.getJSONObject(i);
						// Absent or null keys become -1 for the id and an empty string for the
						// text fields.
						scan.setId(scanInfo.isNull("id")?-1:scanInfo.optInt("id"));
						scan.setUserName(scanInfo.isNull("userName")?"":scanInfo.optString("userName"));
						scan.setImei(scanInfo.isNull("imei")?"":scanInfo.optString("imei"));
						scan.setPhoneNumber(scanInfo.isNull("phoneNumber")?"":scanInfo.optString("phoneNumber"));
						scan.setScaner(scanInfo.isNull("scaner")?"":scanInfo.optString("scaner"));
						
						scanInfos.add(scan);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return success;
				}
			}
			success = true;
		}
		
		return success;
	}

}
