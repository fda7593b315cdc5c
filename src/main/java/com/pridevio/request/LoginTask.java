/*
 * Logs a user in by posting a JSON body built from the username and password, then turns the reply
 * into a stored session, saved user info and a saved gift-status string. run builds and posts the
 * request, and parseReply branches on the reply's flag and userType. parseUserInfo and saveStatus
 * write their results into shared singletons. A child login does not report success itself: it
 * queues follow-up requests on the shared ThreadPoolManager, and loginCallback turns their 305 or
 * 306 events into this task's 101. A parent login reports 162 directly. loadImage is a separate
 * helper that fetches a picture on its own thread.
 */
package com.pridevio.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.service.StatisticsService;
import com.pridevio.utils.ImageCache;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginTask extends ApiRequest {

	private String username;
	private String password;
	/**
	 * Captured once at construction. saveLogin stores the chosen username and the auth token here.
	 */
	private SubjectManager session;
	/**
	 * Passed on to every follow-up request and to saveUserInfo.
	 */
	private Context context;

	public LoginTask(Context context, String username, String password) {
		// The lookup key is this class's toString value, "class com.pridevio.request.LoginTask",
		// with an empty second argument.
		super(ServerConfig.getInstance().getTargetUrl(LoginTask.class.toString(), ""));
		this.username = username;
		this.password = password;
		this.context = context;
		this.session = SubjectManager.getInstance();
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject sendJsonObject = new JSONObject();
			sendJsonObject.put("dataType", "login");
			sendJsonObject.put("username", username);
			sendJsonObject.put("password", password);
			// The whole credential object travels as a single form field named "params" that holds
			// its JSON text, not as separate fields.
			map.put("params", sendJsonObject.toString());
			Log.d("info", "---RequestLogin------username = " + username);
			String result = NetworkUtils.post(this, map);
			// Only the reply's length is logged, so a null reply logs 0.
			Log.d("info", "---RequestLogin------result length = " + (result == null ? 0 : result.length()));
			parseReply(result);
		} catch (Exception e) {			
			// Any exception from building, posting or parsing ends in event 163, including
			// malformed JSON thrown out of parseReply.
			e.printStackTrace();			
			notifyResult(163, this);
		}
	}

	/** Reads a login reply and reports it; api.request.LoginRequest shares it. */
	protected void parseReply(String result) throws Exception {
			if (!TextUtils.isEmpty(result)) {
				JSONObject resultJSon = new JSONObject(result);
				// A missing or null flag is read as 1, so only an explicit 0 counts as success;
				// any other value reports 102.
				int flag = resultJSon.isNull("flag") ? 1 : resultJSon.optInt("flag");
				if (flag == 0) {
					// auth is null when absent, and userType is -1 when absent. Since only 1
					// selects the child branch, a missing userType is handled as a parent login.
					String auth = resultJSon.isNull("auth") ? null : resultJSon.getString("auth");
					// set user's type
					int userType = resultJSon.isNull("userType") ? -1 : resultJSon.optInt("userType");							
					
					// parseUserInfo also saves the user through the data manager and may already
					// have queued the QR code request before it returns.
					UserInfo userinfo = parseUserInfo(resultJSon.isNull("pupilInfo") ? null : resultJSon.optJSONObject("pupilInfo"),
							resultJSon.isNull("parentInfo") ? null : resultJSon.optJSONObject("parentInfo"), userType);
					
					JSONObject statusJSON = resultJSon.isNull("giftInfo") ? null : resultJSon
							.optJSONObject("giftInfo");
					// Runs before either branch, so gift status is stored for child and parent
					// logins alike.
					saveStatus(statusJSON);						
					
					// No notifyResult in this branch; success reaches the listener later, through
					// loginCallback, once a follow-up request reports 305 or 306.
					if (userType == 1) {
						// 孩子登陆						
						session.saveLogin(userinfo.pupilUsername, auth);
						
						// The grade list request runs on the shared pool with loginCallback
						// attached, so its events drive this task's result.
						GradeListRequest request = new GradeListRequest(context);
						submit(request,loginCallback);	
						if(userinfo != null)
						{
							// The device token is uploaded only when one is present. It is
							// submitted with a null listener, so its outcome never reaches
							// loginCallback.
							if(!TextUtils.isEmpty(ClientApplication.deviceToken))
								submit(new UploadDeviceTokenTask(context, ClientApplication.deviceToken),null);
							StatisticsService.record(userinfo);
						}
							
					} else {
						// 家长登陆
						session.saveLogin(userinfo.parentUsername, auth);
						// A parent login finishes here with 162, without any follow-up requests.
						notifyResult(162, this);
					}
				} else {
					notifyResult(102, this);
				}
			}
	}

	/**
	 * Builds the download URL from downloadUrlPrefix plus the file name ImageCache derives from
	 * key, then fetches it on a new plain thread rather than the shared pool, and returns at once.
	 * The bitmap is cached under the original key only when the status is 200, the body is
	 * non-null and it decodes. Errors, including OutOfMemoryError, are printed and swallowed, and
	 * nothing is reported through notifyResult.
	 */
	public void loadImage(final ImageCache cache, final String key) {
		final String url = ServerConfig.downloadUrlPrefix + ImageCache.getFileName(key);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						byte[] data = EntityUtils.toByteArray(response.getEntity());
						if (data != null) {
							Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
							if (photo != null) {
								cache.saveBitmap(key, photo);
							}
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError oom) {
					oom.printStackTrace();
				} finally {
					// Runs on success and failure alike, so every call releases the client it
					// created.
					client.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
	}

	/**
	 * Maps events from follow-up requests submitted with this listener: 305 or 306 become 101
	 * reported for LoginTask itself, and every other event is dropped.
	 */
	TaskListener				loginCallback	= new TaskListener() {

													@Override
													public void onResult(int event, ApiRequest task) {

														switch (event) {
														case 305:
														case 306:
															notifyResult(101, LoginTask.this);
															break;
														default:
															break;
														}
													}																											
												};

												/**
												 * The listener is set before the request is queued,
												 * so a request that finishes quickly cannot report
												 * before its listener is attached.
												 */
												public void submit(ApiRequest request, TaskListener listener) {
													request.setListener(listener);
													ThreadPoolManager.getInstance().execute(request);
												}							

												/**
												 * Flattens giftInfo.result into one slash-joined
												 * string, in the order
												 * id/pupilUsername/milk/juice/biscuit/chocolate/mysticalBox/coin/lastCheckTime/parentCheckTime/currentTime/continousDays.
												 * Missing numbers become 0 and a missing name
												 * becomes "", for example
												 * "7/kid/2/0/0/1/0/30/0/0/0/3". Nothing is saved
												 * when giftInfo or its result object is absent.
												 */
												private void saveStatus(JSONObject jsonResult) {
													String status = "";
													if (jsonResult != null) {
														JSONObject reslutJSON = jsonResult.optJSONObject("result");								
														
														if (reslutJSON != null) {
															int id = reslutJSON.isNull("id") ? 0 : reslutJSON.optInt("id");
															if (status.equals("")) {
																status += id;
															} else {
																status += ("/" + id);
															}
															String pupilUsername = reslutJSON.isNull("pupilUsername") ? ""
																	: reslutJSON.optString("pupilUsername");
															status += ("/" + pupilUsername);
								
															int milk = reslutJSON.isNull("milk") ? 0 : reslutJSON.optInt("milk");
															status += ("/" + milk);
															
															int juice = reslutJSON.isNull("juice") ? 0 : reslutJSON.optInt("juice");
															status += ("/" + juice);
															
															int biscuit = reslutJSON.isNull("biscuit") ? 0 : reslutJSON.optInt("biscuit");
															status += ("/" + biscuit);
															
															int chocolate = reslutJSON.isNull("chocolate") ? 0 : reslutJSON
																	.optInt("chocolate");
															status += ("/" + chocolate);
															
															int mysticalBox = reslutJSON.isNull("mysticalBox") ? 0 : reslutJSON
																	.optInt("mysticalBox");
															status += ("/" + mysticalBox);
															
															int coin = reslutJSON.isNull("coin") ? 0 : reslutJSON.optInt("coin");
															status += ("/" + coin);
								
															// The three time fields are read as long, not int,
															// and also default to 0.
															long date = reslutJSON.isNull("lastCheckTime") ? 0 : reslutJSON.optLong("lastCheckTime");
															status += ("/" + date);
															
															long parentCheckTime = reslutJSON.isNull("parentCheckTime") ? 0
																	: reslutJSON.optLong("parentCheckTime");
															status += ("/" + parentCheckTime);
															
															long currentTime = reslutJSON.isNull("currentTime") ? 0 : reslutJSON
																	.optLong("currentTime");
															status += ("/" + currentTime);
															
															int continousDays = reslutJSON.isNull("continousDays") ? 0 : reslutJSON
																	.optInt("continousDays");
															status += ("/" + continousDays);
											
															SubjectManager.getInstance().saveGiftInfo(status);
								
														}
													}
								
												}

												/**
												 * Fills a new UserInfo from the two reply blocks. A
												 * missing block gets -1 for ids, 0 for times and ""
												 * for text, and a missing key inside a block gets
												 * the same defaults. jjwUserId is null when its key
												 * is absent and is not assigned at all when
												 * pupilInfo is null.
												 */
												private UserInfo parseUserInfo(JSONObject pupilInfo, JSONObject parentInfo,
														int userType) {
													UserInfo userInfo = new UserInfo();
													boolean needCodeGet = false;

													if (pupilInfo == null) {
														userInfo.pupilId = -1;
														userInfo.pupilUsername = "";
														userInfo.pupilRealName = "";
														userInfo.pupilPhoneNumber = "";
														userInfo.pupilPassword = "";
														userInfo.pupilHeaderPic = "";
														userInfo.region = "";
														userInfo.school = "";
														userInfo.grade = "";
														userInfo.pupilClass = "";
														userInfo.pupilNickName = "";
														userInfo.pupilRegisterTime = 0;
														userInfo.signature = "";
														userInfo.gender = "";
														userInfo.qrCode = "";
														userInfo.infoComplete = "";
							
														userInfo.province = "";
														userInfo.city = "";
														userInfo.district = "";
														userInfo.classCode = "";
													} else {
														userInfo.pupilId = pupilInfo.isNull("pupilId") ? -1 : pupilInfo
																.optInt("pupilId");
														userInfo.pupilUsername = pupilInfo.isNull("pupilUsername") ? "" : pupilInfo
																.optString("pupilUsername");
														userInfo.pupilRealName = pupilInfo.isNull("pupilName") ? "" : pupilInfo
																.optString("pupilName");
														userInfo.pupilPhoneNumber = pupilInfo.isNull("pupilPhonenumber") ? "" : pupilInfo
																.optString("pupilPhonenumber");
														userInfo.pupilPassword = pupilInfo.isNull("pupilPassword") ? "" : pupilInfo
																.optString("pupilPassword");

														userInfo.pupilHeaderPic = pupilInfo.isNull("pupilHeaderPic") ? "" : pupilInfo
																.optString("pupilHeaderPic");
														userInfo.region = pupilInfo.isNull("region") ? "" : pupilInfo.optString("region");
														userInfo.school = pupilInfo.isNull("school") ? "" : pupilInfo.optString("school");
														userInfo.grade = pupilInfo.isNull("grade") ? "" : pupilInfo.optString("grade");
						
														// 去掉年级中的"上"/"下"学期部分，并在之后请求生成二维码
														if (!TextUtils.isEmpty(userInfo.grade)) {
															if (userInfo.grade.contains("上")) {
																int idx = userInfo.grade.indexOf("上");
																userInfo.grade = userInfo.grade.substring(0, idx);
							
																needCodeGet = true;
															}else if (userInfo.grade.contains("下")) {
																int idx = userInfo.grade.indexOf("下");
																userInfo.grade = userInfo.grade.substring(0, idx);
							
																needCodeGet = true;
															} 
														}							

														userInfo.pupilClass = pupilInfo.isNull("pupilClass") ? "" : pupilInfo
																.optString("pupilClass");
														userInfo.pupilNickName = pupilInfo.isNull("nickName") ? "" : pupilInfo
																.optString("nickName");

														userInfo.pupilRegisterTime = pupilInfo.isNull("pupilRegisterTime") ? 0 : pupilInfo
																.optLong("pupilRegisterTime");
														userInfo.signature = pupilInfo.isNull("signature") ? "" : pupilInfo
																.optString("signature");
														userInfo.gender = pupilInfo.isNull("gender") ? "" : pupilInfo.optString("gender");
														
														userInfo.qrCode = pupilInfo.isNull("qr_code") ? "" : pupilInfo.optString("qr_code");
														// infoComplete is stored as the text of its int
														// value, so 1 becomes "1"; when the key is absent it
														// is "".
														userInfo.infoComplete = pupilInfo.isNull("infoComplete") ? "" : pupilInfo.optInt("infoComplete") + "";
							
														userInfo.province = pupilInfo.isNull("province") ? "" : pupilInfo.optString("province");
														userInfo.city = pupilInfo.isNull("city") ? "" : pupilInfo.optString("city");
														userInfo.district = pupilInfo.isNull("district") ? "" : pupilInfo.optString("district");
														userInfo.classCode = pupilInfo.isNull("classCode") ? "" : pupilInfo.optString("classCode");
														
														userInfo.jjwUserId = pupilInfo.isNull("jjwUserId") ? null : pupilInfo.optString("jjwUserId");
													}
							
													if (parentInfo == null) {
														userInfo.parentId = -1;
														userInfo.parentUsername = "";
														userInfo.parentPhoneNumber = "";
														userInfo.parentRealName = "";
														userInfo.parentPassword = "";
														userInfo.parentHeaderPic = "";
														userInfo.parentNickName = "";
														userInfo.parentRegisterTime = 0;
													} else {
														userInfo.parentId = parentInfo.isNull("parentId") ? -1 : parentInfo
																.optInt("parentId");
														userInfo.parentUsername = parentInfo.isNull("parentUsername") ? ""
																: parentInfo.optString("parentUsername");
														userInfo.parentPhoneNumber = parentInfo.isNull("parentPhoneNumber") ? ""
																: parentInfo.optString("parentPhoneNumber");
														userInfo.parentRealName = parentInfo.isNull("parentName") ? "" : parentInfo
																.optString("parentName");
														userInfo.parentPassword = parentInfo.isNull("parentPassword") ? ""
																: parentInfo.optString("parentPassword");
														userInfo.parentHeaderPic = parentInfo.isNull("parentHeaderPic") ? ""
																: parentInfo.optString("parentHeaderPic");
														userInfo.parentNickName = parentInfo.isNull("parentNickname") ? ""
																: parentInfo.optString("parentNickname");
							
														userInfo.parentRegisterTime = parentInfo.isNull("parentRegisterTime") ? 0
																: parentInfo.optLong("parentRegisterTime");
													}
							
													// userType is copied as given, including -1 when the
													// reply had none.
													userInfo.userType = userType;
							
													// The user is saved before the QR code request is
													// queued, and that request receives this same
													// UserInfo object.
													ClientApplication.getInstance().getDataManager().saveUserInfo(context, userInfo);
							
													if (needCodeGet) {
														submit(new CreateQrCodeRequest(userInfo, context), loginCallback);
													}
								
													return userInfo;
												}
											}
