/*
 * Sends one chat message and keeps the server's copy of it. The type set with setType picks the
 * target. Class messages post snake_case fields with dataType class_message_add to the
 * constructor's URL. Course messages switch the task's URL to the comment-add URL and post
 * camelCase fields. run reads the reply in the matching layout. On success, parseMessage replaces
 * message2 with a MessageInfo built from the returned record, so getMessage2 yields the stored
 * message after 199 and the original input otherwise.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.MessageInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendMessageTask extends ApiRequest{
	
	public static final int TYPE_CLASS_MESSAGE = 0;
	public static final int TYPE_COURSE_MESSAGE = 1;
	
	/**
	 * Stays a class message if setType is never called.
	 */
	private int type = TYPE_CLASS_MESSAGE;
	
	private MessageInfo message2;
	
	public SendMessageTask(MessageInfo message) {
		super(ServerConfig.getInstance().getPxUrl(SendMessageTask.class.toString()));
		this.message2 = message;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	/**
	 * @return the message
	 */
	public MessageInfo getMessage2() {
		return message2;
	}

	@Override
	public void run(){
		try {
			Map<String, String> map = new HashMap<String, String>();
			switch (type) {
			case TYPE_CLASS_MESSAGE:
				map.put("dataType", "class_message_add");
				map.put("class_id", String.valueOf(message2.classId));
				map.put("sender_type", message2.senderType);
				map.put("sender_id", String.valueOf(message2.senderId));
				// receiver_type and receiver_id are sent together, and only when receiverType is
				// non-empty.
				if(!TextUtils.isEmpty(message2.receiverType)){
					map.put("receiver_type", message2.receiverType);
					map.put("receiver_id", String.valueOf(message2.receiverId));
				}
				map.put("content", message2.content);
				break;
			case TYPE_COURSE_MESSAGE:
				// Changes this task's URL before posting, so the course branch never posts to the
				// URL set in the constructor.
				setUrl(ServerConfig.commentAddUrl);
				map.put("courseId", String.valueOf(message2.courseId));
				map.put("senderType", message2.senderType);
				map.put("senderId", String.valueOf(message2.senderId));
				if(!TextUtils.isEmpty(message2.receiverType)){
					map.put("receiverType", message2.receiverType);
					map.put("receiverId", String.valueOf(message2.receiverId));
				}
				map.put("content", message2.content);
				break;
			// Any other type posts an empty map; a non-empty reply then reaches no notifyResult
			// call.
			default:
				break;
			}
			Logger.log("ReqSendMessage--------map:" + map);
			String result = NetworkUtils.post(this, map);
			Logger.log("ReqSendMessage--------result:" + result);
			if(!TextUtils.isEmpty(result)){
				switch (type) {
				case TYPE_CLASS_MESSAGE: {
					JSONObject jsonObject = new JSONObject(result);
					int flag = -1;
					// getInt and getJSONObject throw on a non-numeric flag or a missing data
					// object, and the catch then passes 200.
					flag = jsonObject.isNull("flag") ? -1 : jsonObject.getInt("flag");
					if(flag == 0){
						jsonObject = jsonObject.getJSONObject("data");
						parseMessage(jsonObject);
						notifyResult(199,this);//发送成功
					}else{
						notifyResult(200,this);
					}
				}
					break;
				case TYPE_COURSE_MESSAGE: {
					JSONObject jsonObject = new JSONObject(result);
					// Course replies carry the status inside restResult and the saved message in
					// courseCommentEntity. Success needs flag 0 there and a non-null entity.
					JSONObject restResult = null, commitEntity = null;
					int flag = -1;
					restResult = jsonObject.optJSONObject("restResult");
					commitEntity = jsonObject.optJSONObject("courseCommentEntity");
					if(restResult != null){
						flag = restResult.isNull("flag") ? -1 : restResult.optInt("flag");
						if(flag == 0){
							if(commitEntity != null){
								
								parseMessage(commitEntity);
								
								notifyResult(199,this);
							}else{
								notifyResult(200,this);//发送失败
							}
						}else{
							notifyResult(200,this);
						}
					}else{
						notifyResult(200,this);
					}
				}
					break;
				default:
					break;
				}
			}else{
				notifyResult(200,this);
			}
		} catch (Exception e) {
			notifyResult(200,this);
			e.printStackTrace();
		}
	}
	
	/**
	 * Fields absent from the reply fall back to defaults. senderName, senderHeaderUrl and
	 * receiverName take the sent message's values, sendTime takes the current clock, ids take -1
	 * and other text is empty. E.g. a reply {"id":5} keeps the sender's name and gets -1 as
	 * classId.
	 */
	private void parseMessage(JSONObject jsonObject){
		MessageInfo messageInfo = new MessageInfo();
		if(jsonObject != null){
			
			messageInfo.messageId = jsonObject.isNull("id") ? -1 : jsonObject.optInt("id");
			messageInfo.classId = jsonObject.isNull("classId") ? -1 : jsonObject.optInt("classId");
			messageInfo.senderId = jsonObject.isNull("senderId") ? -1 : jsonObject.optInt("senderId");
			messageInfo.senderName = jsonObject.isNull("senderName") ? message2.senderName : jsonObject.optString("senderName");
			messageInfo.senderHeaderUrl = jsonObject.isNull("senderHeader") ? message2.senderHeaderUrl : jsonObject.optString("senderHeader");
			messageInfo.senderType = jsonObject.isNull("senderType") ? "" : jsonObject.optString("senderType");
			messageInfo.receiverId = jsonObject.isNull("receiverId") ? -1 : jsonObject.optInt("receiverId");
			messageInfo.receiverName =  jsonObject.isNull("receiverName") ? message2.receiverName : jsonObject.optString("receiverName");
			messageInfo.receiverHeaderUrl = jsonObject.isNull("receiverHeader") ? "" : jsonObject.optString("receiverHeader");
			messageInfo.receiverType = jsonObject.isNull("receiverType") ? "" : jsonObject.optString("receiverType");
			messageInfo.content = jsonObject.isNull("content") ? "" : jsonObject.optString("content");
			messageInfo.sendTime = jsonObject.isNull("createTime") ? System.currentTimeMillis() : jsonObject.optLong("createTime");
			
			this.message2 = messageInfo;
		}
	}
	
}
