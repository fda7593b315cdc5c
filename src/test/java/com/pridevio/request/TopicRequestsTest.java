/*
 * Runs topic requests directly through TestSupport.run for a freshly logged-in pupil and checks
 * their result codes. upload asserts 157 and then returns the topic id the request received, which
 * later steps pass to other requests.
 */
package com.pridevio.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Topic request branches that no screen test reaches: an empty download, a stale login, help by class. */
@RunWith(RobolectricTestRunner.class)
public class TopicRequestsTest {

	private ClientApplication app;
	private UserInfo user;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
		user = TestSupport.loginPupil("tihai");
	}

	/**
	 * Builds an unsaved topic stamped with the current time; key, subject and knowledge point are
	 * the only fields set.
	 */
	private CreateTopicInfo topic(String key, String subject, String knowledge) {
		CreateTopicInfo t = new CreateTopicInfo();
		t.mTopUrlKey = key;
		t.mSubjectType = subject;
		t.mKnowledgePoint = knowledge;
		t.mCreateTime = System.currentTimeMillis();
		return t;
	}

	private int upload(CreateTopicInfo t) {
		TopicUploadRequest request = new TopicUploadRequest(app, t, user);
		assertEquals(157, TestSupport.run(request));
		return request.getTopicId();
	}

	@Test
	public void aDownloadOfASubjectWithoutTopicsReports114() {
		upload(topic("k_math_1", "math", "分数"));
		// Only a math topic exists, so a download for english finds none.
		assertEquals(114, TestSupport.run(new GiftTask(app, user.pupilId, "english", 0)));
	}

	@Test
	public void aStaleLoginReports185() {
		// Replaces the stored login for this user name with a wrong value, so both the upload and
		// the download return 185.
		SubjectManager.getInstance().saveLogin(user.pupilUsername, "stale");
		assertEquals(185, TestSupport.run(new TopicUploadRequest(app, topic("k_x", "math", ""), user)));
		assertEquals(185, TestSupport.run(new GiftTask(app, user.pupilId, null, 0)));
	}

	/** Type 4, which no screen sends: the help list of one class, by its class_id. */
	@Test
	public void helpListOfType4HoldsOnlyTheClassSubjectsTopics() {
		int id = upload(topic("help_key", "math", "分数"));
		// The uploaded topic is first sent for help with type 1. The type-4 list is then asked for
		// class 1 and class 2: class 1 returns this topic first, and class 2 returns nothing.
		assertEquals(190, TestSupport.run(new HelpTopicTask(id, 1)));
		HelpTopicTask mathClass = new HelpTopicTask(user.pupilId, 4);
		mathClass.setClassId(1);
		assertEquals(192, TestSupport.run(mathClass));
		assertEquals(id, mathClass.getHelpInfos().get(0).topicId);
		HelpTopicTask englishClass = new HelpTopicTask(user.pupilId, 4);
		englishClass.setClassId(2);
		assertEquals(192, TestSupport.run(englishClass));
		assertTrue(englishClass.getHelpInfos().isEmpty());
	}
}
