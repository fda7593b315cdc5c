package com.pridevio.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegisterRequestTest {

	private ClientApplication app;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
	}

	private UserInfo pupil(String name, String phone) {
		UserInfo info = new UserInfo();
		info.pupilUsername = name;
		info.pupilPhoneNumber = phone;
		info.pupilPassword = "pw123456";
		info.grade = "三年级";
		return info;
	}

	private RegisterRequest request(UserInfo info, int type, String code) {
		RegisterRequest request = new RegisterRequest(app, info, type, 100000);
		request.setVerifyCode(code);
		return request;
	}

	@Test
	public void pupilRegistersAndIsLoggedIn() {
		String code = Backend.get().store().issueCode("13900000001");

		assertEquals(103, TestSupport.run(request(pupil("newkid", "13900000001"), 1, code)));

		assertFalse(SubjectManager.getInstance().getAuth().isEmpty());
		UserInfo saved = app.getDataManager().getUserInfo(app);
		assertEquals("newkid", saved.pupilUsername);
		assertEquals("三年级", saved.grade);
	}

	@Test
	public void parentRegisters() {
		UserInfo parent = new UserInfo();
		parent.parentUsername = "newmama";
		parent.parentPhoneNumber = "13900000002";
		parent.parentPassword = "pw123456";
		String code = Backend.get().store().issueCode("13900000002");

		assertEquals(103, TestSupport.run(request(parent, 2, code)));
		assertEquals(2, Backend.get().store().byName("newmama").userType);
	}

	@Test
	public void takenNameAndWrongCodeAreRefused() {
		Backend.get().store().addPupil("taken", "pw", "", "一年级");
		String code = Backend.get().store().issueCode("13900000003");
		assertEquals(118, TestSupport.run(request(pupil("taken", "13900000003"), 1, code)));

		assertEquals(124, TestSupport.run(request(pupil("fresh", "13900000003"), 1, "000000")));
	}
}
