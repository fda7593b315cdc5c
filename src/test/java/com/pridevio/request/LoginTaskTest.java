package com.pridevio.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

	private ClientApplication app;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
	}

	@Test
	public void pupilLoginSavesSessionUserGiftsAndGrades() {
		User pupil = Backend.get().store().addPupil("xiaoming", "pw123456", "13800000001", "五年级上学期");
		pupil.province = "江苏";

		assertEquals(101, TestSupport.run(new LoginTask(app, "xiaoming", "pw123456")));

		SubjectManager session = SubjectManager.getInstance();
		assertFalse(session.getAuth().isEmpty());
		assertEquals(pupil.id, session.getUserId());
		UserInfo user = app.getDataManager().getUserInfo(app);
		assertEquals("xiaoming", user.pupilUsername);
		assertEquals(1, user.userType);
		assertEquals("五年级", user.grade);
		assertEquals("江苏", user.province);
		assertNotNull(session.getGiftInfo());
		assertFalse(app.getDataManager().getGradeList(app).isEmpty());
	}

	@Test
	public void parentLoginReports162AndSavesTheParent() {
		Backend.get().store().addParent("mama", "pw123456", "13800000002");

		assertEquals(162, TestSupport.run(new LoginTask(app, "mama", "pw123456")));

		UserInfo user = app.getDataManager().getUserInfo(app);
		assertEquals("mama", user.parentUsername);
		assertEquals(2, user.userType);
	}

	@Test
	public void wrongPasswordOrNoServerFail() {
		Backend.get().store().addPupil("xiaohong", "pw123456", "", "一年级");
		assertEquals(102, TestSupport.run(new LoginTask(app, "xiaohong", "wrong")));
		assertNull(app.getDataManager().getUserInfo(app));
		assertTrue(SubjectManager.getInstance().getAuth().isEmpty());

		String host = ServerConfig.host;
		ServerConfig.host = "127.0.0.1:1";
		try {
			assertEquals(163, TestSupport.run(new LoginTask(app, "xiaohong", "pw123456")));
		} finally {
			ServerConfig.host = host;
		}
	}
}
