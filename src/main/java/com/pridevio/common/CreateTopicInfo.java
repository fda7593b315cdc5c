package com.pridevio.common;

import java.util.List;

/**
 * One topic (a wrong answer) of the notebook: its picture keys, answer, tags, voice note and
 * upload state, as stored in the topic table and sent to the server. Comma lists hold several
 * values in one string (picture keys, tags).
 */
public class CreateTopicInfo extends BaseInfo {

	/** Server id, set after the first upload. */
	public int id;
	/** Comma list of the topic's picture keys. */
	public String mTopUrlKey;
	/** Comma list of the answer's picture keys. */
	public String mAnswerUrlKey;
	public String mTextAnswer;
	/** Comma list of topic types. */
	public String mTopicType;
	public String mKnowledgePoint;
	/** Comma list of error causes. */
	public String mFaultAnilysis;
	public String mImportance;
	public int mErrorNum;
	public String mSummarize;
	public String mSubjectType;
	public long mCreateTime;
	public long mLastModify;
	/** "true" while the topic still waits for its upload, "false" after. */
	public String mNeedUpload;
	public String mTopicCategory;
	public int mIsParentTopic;
	public int isLearn;
	/** 1 for a draft. */
	public int isDraft;
	/** Comma list of sources. */
	public String topicSource;
	/** Comma list of custom tags. */
	public String topicTag;
	/** Length of the voice note in seconds, as text. */
	public String mVoiceMsgTime;
	/** File name of the voice note. */
	public String mVoiceMsgUrl;

	/** 1 once the picture of that index is uploaded, else 0. */
	public int mTopicBitmapUploaded;
	public int mTopicBitmapUploaded1;
	public int mTopicBitmapUploaded2;
	public int mAnswerBitmapUploaded;
	public int mAnswerBitmapUploaded1;
	public int mAnswerBitmapUploaded2;

	/** Number of similar topics the server knows, this one included. */
	public int similarTopicCount;
	public List<MicroCourseInfo> microCourses;
	public List<StudyPlanInfoForNew> studyPlanInfos;
}
