/*
 * Sends one topic operation to the app servlet and reports its outcome by result code.
 * setOperation picks the call before run: 1 uploads, 2 updates, 3 changes the answer URL, 4
 * deletes, 5 clears draft topics and 6 deletes a picture; setOldAnswerUrl, setFileUrl and
 * enableLocalSave supply what calls 3, 6 and 1 need. run builds the matching JSON body, posts it
 * under params and maps the reply's flag, a NO_AUTH message, an empty reply or an exception to
 * codes. A successful upload stores the server's topic id, readable through getTopicId, and can
 * save the topic locally through DataManager.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.data.DataManager;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class TopicUploadRequest extends ApiRequest {
	private CreateTopicInfo topicInfo;//错题信息
	private UserInfo userInfo;//用户信息
	private int operation = 1;//1--upload,2--update,3--updateAnswer,4--delete,5--clearAllDraft,6--deletePicture
	/**
	 * Stays 0 until a successful upload and becomes -1 when that reply has no result.
	 */
	private int topicId;//topic's id ,once uploaded successfully,the variable has value
	private int needLocalSave = 0;// used for offline storage
	/**
	 * Only the deletePicture call sends it, under the key fileUrl.
	 */
	private String fileUrl;
	/**
	 * Only the answer-update call sends it, under the key olderAnswerUrl.
	 */
	private String oldAnswerUrl;
	private Context context;
	/**
	 * Taken from ClientApplication once in the constructor and used only to save an uploaded topic
	 * when local save is on.
	 */
	private DataManager topicStore;
	
	/**
	 * default constructor
	 * @param context ui context
	 * @param info  topciinfo to be uploaded
	 * @param user userinfo 
	 * */
	public TopicUploadRequest(Context context,CreateTopicInfo info, UserInfo user) {
		// operation keeps its default of 1, so without setOperation the request uploads.
		super(ServerConfig.getInstance().getAppServletUrl(TopicUploadRequest.class.toString()));
		this.topicInfo = info;
		this.userInfo = user;
		this.topicStore = ClientApplication.getInstance().getDataManager();
		this.context = context;
	}
	
	/**
	 * set identifier of current operation
	 * @param operation 1--upload,2--update,3--updateAnswer,4--delete,5--clearAllDraft,6--deletePicture
	 * */
	public void setOperation(int operation){
		this.operation = operation;
	}
	
	public void setOldAnswerUrl(String oldAnswerUrl){
		this.oldAnswerUrl = oldAnswerUrl;
	}
	
	/**
	 * get topicinfo
	 * @return topicinfo
	 * */
	public CreateTopicInfo getTopicInfo() {
		return topicInfo;
	}
	
	public void setFileUrl(String fileUrl){
		this.fileUrl = fileUrl;
	}
	
	/**
	 * get topic's id returned by a successful upload, -1 if the server returned none
	 * @return topic's id or -1
	 * */
	public int getTopicId() {
		return topicId;
	}
	
	/**
	 * enable offline storage
	 * */
	public void enableLocalSave() {
		// Read only after a successful upload; other operations ignore it.
		needLocalSave = 1;
	}
	
	@Override
	public void run() {
		try {
			HashMap<String,String> map = new HashMap<String,String>();
			JSONObject body = new JSONObject();
			if (operation == 1) {
				JSONObject info = new JSONObject();

				info.put("topicurl", topicInfo.mTopUrlKey);
				info.put("answerurl", topicInfo.mAnswerUrlKey);
				info.put("textanswer", topicInfo.mTextAnswer);
				info.put("topictype", topicInfo.mTopicType);
				info.put("knowledgepoint", topicInfo.mKnowledgePoint);
				info.put("faultanilysis", topicInfo.mFaultAnilysis);
				info.put("importance", topicInfo.mImportance);
				info.put("errornum", topicInfo.mErrorNum);
				info.put("surmmarize", topicInfo.mSummarize);
				info.put("subjecttype", topicInfo.mSubjectType);
				info.put("createTime", topicInfo.mCreateTime);
				info.put("lastmodify", topicInfo.mLastModify);
				info.put("topicUploaded",topicInfo.mTopicBitmapUploaded);
				info.put("anwserUploaded",topicInfo.mAnswerBitmapUploaded);
				info.put("isParentTopic",topicInfo.mIsParentTopic);
				info.put("topicCategory",topicInfo.mTopicCategory);
				int userId = userInfo.pupilId;
				info.put("isLearn",topicInfo.isLearn);
				// userid is the pupil id for every call that sends it.
				info.put("userid",userId);
				info.put("isDraft", topicInfo.isDraft);
				info.put("topicSource", topicInfo.topicSource);
				info.put("voiceMsgTime", topicInfo.mVoiceMsgTime);
				info.put("voiceMsgUrl", topicInfo.mVoiceMsgUrl);
				info.put("topicTag", topicInfo.topicTag);
				
				// isJjwUser is true when jjwUserId is non-empty and goes at the body's top level,
				// beside topicInfo rather than inside it.
				boolean isJjwUser = !TextUtils.isEmpty(userInfo.jjwUserId)?true:false;
				body.put("isJjwUser", isJjwUser);
				
				body.put("dataType","uploadTopic");
				body.put("topicInfo", info);
				map.put("params", body.toString());
			}else if(operation == 2){
				JSONObject info = new JSONObject();
				// Update sends the topic's id along with the same fields as the upload.
				info.put("id", topicInfo.id);
				info.put("topicurl", topicInfo.mTopUrlKey);
				info.put("answerurl", topicInfo.mAnswerUrlKey);
				info.put("textanswer", topicInfo.mTextAnswer);
				info.put("topictype", topicInfo.mTopicType);
				info.put("knowledgepoint", topicInfo.mKnowledgePoint);
				info.put("faultanilysis", topicInfo.mFaultAnilysis);
				info.put("importance", topicInfo.mImportance);
				info.put("errornum", topicInfo.mErrorNum);
				info.put("surmmarize", topicInfo.mSummarize);
				info.put("subjecttype", topicInfo.mSubjectType);
				info.put("createTime", topicInfo.mCreateTime);
				info.put("lastmodify", topicInfo.mLastModify);
				info.put("topicUploaded",topicInfo.mTopicBitmapUploaded);
				info.put("anwserUploaded",topicInfo.mAnswerBitmapUploaded);
				info.put("isParentTopic",topicInfo.mIsParentTopic);
				info.put("topicCategory",topicInfo.mTopicCategory);
				info.put("userid",userInfo.pupilId);
				info.put("isDraft", topicInfo.isDraft);
				info.put("topicSource", topicInfo.topicSource);
				info.put("voiceMsgTime", topicInfo.mVoiceMsgTime);
				info.put("voiceMsgUrl", topicInfo.mVoiceMsgUrl);
				info.put("topicTag", topicInfo.topicTag);
				
				boolean isJjwUser = !TextUtils.isEmpty(userInfo.jjwUserId)?true:false;
				info.put("isLearn",   topicInfo.isLearn);
				
				body.put("isJjwUser", isJjwUser);
				
				body.put("dataType","updateTopic");
				body.put("topicInfo", info);
				map.put("params", body.toString());
				Logger.log("info--1---update--------mInfo.isLearn = " + topicInfo.isLearn);
			}else if(operation == 3){
				JSONObject info = new JSONObject();
				
				// The answer update places its fields at the body's top level instead of under
				// topicInfo.
				body.put("dataType", "updateTopicAnswer");
				body.put("olderAnswerUrl", oldAnswerUrl);
				body.put("newAnswerUrl", topicInfo.mAnswerUrlKey);
				body.put("topicurl", topicInfo.mTopUrlKey);
				body.put("userid", userInfo.pupilId);
				
				map.put("params", body.toString());
			}else if(operation == 4){
				JSONObject info = new JSONObject();

				info.put("topicurl", topicInfo.mTopUrlKey);
				info.put("answerurl", topicInfo.mAnswerUrlKey);
				info.put("textanswer", topicInfo.mTextAnswer);
				info.put("topictype", topicInfo.mTopicType);
				info.put("knowledgepoint", topicInfo.mKnowledgePoint);
				info.put("faultanilysis", topicInfo.mFaultAnilysis);
				info.put("importance", topicInfo.mImportance);
				info.put("errornum", topicInfo.mErrorNum);
				info.put("surmmarize", topicInfo.mSummarize);
				info.put("subjecttype", topicInfo.mSubjectType);
				info.put("createTime", topicInfo.mCreateTime);
				info.put("lastmodify", topicInfo.mLastModify);
				info.put("topicUploaded",topicInfo.mTopicBitmapUploaded);
				info.put("anwserUploaded",topicInfo.mAnswerBitmapUploaded);
				info.put("isParentTopic",topicInfo.mIsParentTopic);
				info.put("topicCategory",topicInfo.mTopicCategory);
				info.put("userid",userInfo.pupilId);
				info.put("isDraft", topicInfo.isDraft);
				info.put("topicSource", topicInfo.topicSource);
				info.put("voiceMsgTime", topicInfo.mVoiceMsgTime);
				info.put("voiceMsgUrl", topicInfo.mVoiceMsgUrl);
				info.put("topicTag", topicInfo.topicTag);
				
				// Delete sends the topic fields under topicInfo without isLearn or the isJjwUser
				// flag.
				body.put("dataType","deleteTopic");
				body.put("topicInfo", info);
				Logger.log("devuser-------------topicId:" +topicInfo.id);
				map.put("params", body.toString());
			}else if(operation == 5){
				body.put("dataType","clearAllDraftTopics");
				// The key here is userId, while the topic calls use userid.
				body.put("userId", userInfo.pupilId);
				map.put("params", body.toString());
				
			}else if(operation == 6){
				body.put("dataType","deletePicture");
				body.put("fileUrl", this.fileUrl);
				map.put("params", body.toString());
			}
			// With an operation outside 1 to 6 no branch fills the map, and the post still goes
			// out with no params.
			Logger.log("info----TopicUploadRequest---map = " + map);
			String result = NetworkUtils.post(this,map);
			
			Logger.log("info----TopicUploadRequest---result = " + result);
			
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				// A missing or null flag defaults to 1 and is treated as failure.
				int flag = json.isNull("flag") ? 1 : json.optInt("flag");
				if(flag == 0){
					// Success of operations 3 and 6 sends no result code.
					if(operation == 1){
						// topicId is set before 157 is sent, so listeners can read it through
						// getTopicId.
						topicId = json.isNull("result") ? -1 : json.optInt("result");
						notifyResult(157, this);
						// With local save on, the topic is saved with the server id and
						// mNeedUpload "false", only after the 157 notice has gone out.
						if(needLocalSave == 1){
							topicInfo.id = topicId;
							topicInfo.mNeedUpload = "false";
							topicStore.saveTopic(context, topicInfo, false);
						}
					}else if(operation == 2) {
						//upadate success,notify ui
						notifyResult(160, this);
					}else if(operation == 4) {
						//delete success,notify ui
						notifyResult(311, this);
					}else if(operation == 5){
						//delete all draft topics success
						notifyResult(166, this);
					}else if(operation == 6){
						//delete picture success
						
					}
				}else{
				  // A NO_AUTH msg reports 185 for every operation and takes precedence over the
				  // per-operation failure codes.
				  String tip = json.isNull("msg")?null:json.optString("msg");
          if("NO_AUTH".equals(tip)){//server return not authorized
              notifyResult(185,this);
          }else{
          	// Failure codes are 158 for upload, 159 for update, 312 for delete and 167 for
          	// clearing drafts; answer update and picture delete send none.
          	if (operation == 1) {
          	  notifyResult(158, this);
          	}else if(operation == 2) {
          		notifyResult(159, this);
          	}else if(operation == 4){
          		//delete failed
          		notifyResult(312, this);
          	}else if(operation == 5){
          		notifyResult(167,this);
          	}else if(operation == 6){
          		
          	}
          }
				}
			} else {
				// An empty reply reports 158, 159 or 312 for upload, update and delete; the other
				// operations send nothing.
				if (operation == 1) {
					notifyResult(158, this);
				}else if(operation == 2) {
					notifyResult(159, this);
				}else if(operation == 4){
					notifyResult(312, this);
				}else if(operation == 5){
					
				}else if(operation == 6){
					
				}
			}

		} catch (Exception e) {
			// An exception gives 158 for upload and 122 for delete; every other operation,
			// including 3, 5 and 6, reports 159.
			if (operation == 1) {
				notifyResult(158, this);
			}else if(operation == 4){
				notifyResult(122, this);
			}else{
				notifyResult(159, this);
			}
			e.printStackTrace();
		}
	}

}
