package com.pridevio.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.engine.request.ImageUploadRequest;
import com.pridevio.model.AnalyseReportInfo;
import com.pridevio.model.AnalyseReportSubItemInfo;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.State;

/** Topics on the server: upload and download, detail, tags, analysis, sync checks, help list. */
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

	private CreateTopicInfo topic(String key, String subject, String knowledge, String fault) {
		CreateTopicInfo t = new CreateTopicInfo();
		t.mTopUrlKey = key;
		t.mSubjectType = subject;
		t.mKnowledgePoint = knowledge;
		t.mFaultAnilysis = fault;
		t.topicTag = "期中";
		t.mCreateTime = System.currentTimeMillis();
		return t;
	}

	private int upload(CreateTopicInfo t) {
		TopicUploadRequest request = new TopicUploadRequest(app, t, user);
		assertEquals(157, TestSupport.run(request));
		return request.getTopicId();
	}

	@Test
	public void uploadedTopicsComeBackBySubjectAndAreSavedLocally() {
		upload(topic("k_math_1", "math", "分数", "粗心"));
		upload(topic("k_chinese_1", "chinese", "写作", "审题"));

		GiftTask math = new GiftTask(app, user.pupilId, "math", 0);
		assertEquals(113, TestSupport.run(math));
		assertEquals(1, math.getTopics().size());
		assertEquals("分数", math.getTopics().get(0).mKnowledgePoint);
		assertNotNull(app.getDataManager().findTopicByUrlKey(app, "k_math_1"));

		assertEquals(113, TestSupport.run(new GiftTask(app, user.pupilId, null, 0)));
		assertEquals(114, TestSupport.run(new GiftTask(app, user.pupilId, "english", 0)));
	}

	@Test
	public void topicDetailCountsSimilarTopicsAndFindsCoursesOfItsKnowledgePoint() {
		int id = upload(topic("k1", "math", "分数,约分", "粗心"));
		upload(topic("k2", "math", "分数", "计算"));
		upload(topic("k3", "math", "几何", "计算"));

		GiftTask detail = new GiftTask(app, user.pupilId, null, 3);
		detail.setTopicId(String.valueOf(id));
		assertEquals(201, TestSupport.run(detail));
		assertEquals(2, detail.getTopicInfo().similarTopicCount);
		assertEquals(201, detail.getTopicInfo().microCourses.get(0).courseId);

		GiftTask missing = new GiftTask(app, user.pupilId, null, 3);
		missing.setTopicId("999");
		assertEquals(202, TestSupport.run(missing));
	}

	@Test
	public void deleteMatchesThePictureKeyAndAnUnknownAuthGives185() {
		upload(topic("k_del", "math", "分数", "粗心"));
		TopicUploadRequest delete = new TopicUploadRequest(app, topic("k_del", "math", "", ""), user);
		delete.setOperation(4);
		assertEquals(311, TestSupport.run(delete));
		TopicUploadRequest again = new TopicUploadRequest(app, topic("k_del", "math", "", ""), user);
		again.setOperation(4);
		assertEquals(312, TestSupport.run(again));

		SubjectManager.getInstance().saveLogin(user.pupilUsername, "stale");
		assertEquals(185, TestSupport.run(new TopicUploadRequest(app, topic("k_x", "math", "", ""), user)));
		assertEquals(185, TestSupport.run(new GiftTask(app, user.pupilId, null, 0)));
	}

	@Test
	public void tagsAreTheValuesOfTheUsersTopicsSavedLocally() {
		assertEquals(262, TestSupport.run(new TagsRequest(app, "math", user.pupilUsername)));

		upload(topic("k_tag", "math", "分数", "粗心,审题"));
		assertEquals(261, TestSupport.run(new TagsRequest(app, "math", user.pupilUsername)));
		List<?> tags = app.getDataManager().getTags(app, "math", user.pupilUsername);
		assertEquals(3, tags.size());
	}

	@Test
	public void analysisCountsTheValuesOfTheSubjectsTopicsMostFrequentFirst() {
		upload(topic("a1", "math", "分数,小数", "粗心"));
		upload(topic("a2", "math", "分数", "粗心,计算"));
		upload(topic("a3", "chinese", "写作", "审题"));

		AnalyseReportRequest report = new AnalyseReportRequest(app, user.pupilId, "math");
		assertEquals(210, TestSupport.run(report));
		AnalyseReportInfo causes = report.getReportInfos().get(0);
		assertEquals("错因分析", causes.type);
		assertEquals("粗心", causes.subItemInfos.get(0).name);
		assertEquals(2, causes.subItemInfos.get(0).count);
		assertEquals(2, causes.subItemInfos.size());

		AnalyseSubItemsRequest points = new AnalyseSubItemsRequest(app, user.pupilId, "math");
		assertEquals(212, TestSupport.run(points));
		AnalyseReportSubItemInfo first = points.getSubItemInfos().get(0);
		assertEquals("分数", first.name);
		assertEquals(2, first.count);
		assertEquals(2, points.getSubItemInfos().size());
	}

	@Test
	public void syncUploadsOnlyWhatTheServerLacks() throws Exception {
		CreateTopicInfo t = topic("sync_key", "math", "分数", "粗心");
		ImageUploadRequest data = new ImageUploadRequest(app, t, user);
		assertEquals(276, TestSupport.run(data));
		upload(t);
		assertEquals(277, TestSupport.run(new ImageUploadRequest(app, t, user)));

		File local = new File(Event.TOPIC_INFO_CACHE_DIR + ImageCache.getFileName("sync_key"));
		local.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(local);
		out.write(new byte[] {1, 2, 3});
		out.close();
		ImageUploadRequest picture = new ImageUploadRequest(app, t, user);
		picture.setRequestType(2);
		picture.setUrlKey("sync_key");
		assertEquals(278, TestSupport.run(picture));

		assertEquals(200, CommonUtils.uploadFile(local, com.pridevio.common.ServerConfig.fileUploadUrl, "sync_key", true, user));
		synchronized (Backend.get().store()) {
			assertTrue(State.of(Backend.get().store()).files.containsKey(ImageCache.getFileName("sync_key")));
		}
		ImageUploadRequest again = new ImageUploadRequest(app, t, user);
		again.setRequestType(2);
		again.setUrlKey("sync_key");
		assertEquals(277, TestSupport.run(again));

		ImageUploadRequest noLocal = new ImageUploadRequest(app, t, user);
		noLocal.setRequestType(2);
		noLocal.setUrlKey("nowhere");
		assertEquals(277, TestSupport.run(noLocal));
	}

	/** Type 4, which no screen sends: the help list of one class, by its class_id. */
	@Test
	public void helpListOfType4HoldsOnlyTheClassSubjectsTopics() {
		int id = upload(topic("help_key", "math", "分数", "粗心"));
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
