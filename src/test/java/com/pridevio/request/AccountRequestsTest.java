package com.pridevio.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.api.request.LoginRequest;
import com.pridevio.common.UserInfo;
import com.pridevio.net.request.RetrievePasswordRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Store;
import backend.User;

/** The login screen's login, SMS codes, the password reset and a parent binding a child. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

	private ClientApplication app;
	private Store store;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
		store = Backend.get().store();
	}

	private RetrievePasswordRequest reset(int step, String name, String phone, String value) {
		RetrievePasswordRequest request = new RetrievePasswordRequest(name, phone, value);
		request.setStep(step);
		return request;
	}

	@Test
	public void codeLoginMakesAnAccountWithoutPasswordThatThePasswordLoginSendsToSetOne() {
		LoginRequest wrong = new LoginRequest(app, "13700000001", "000000");
		assertEquals(102, TestSupport.run(wrong));
		assertEquals("验证码错误", wrong.getMessage());

		LoginRequest login = new LoginRequest(app, "13700000001", store.issueCode("13700000001"));
		assertEquals(101, TestSupport.run(login));
		User made = store.byPhone("13700000001");
		assertEquals(made.id, login.getUserId());
		assertEquals(1, login.getUserType());
		assertEquals("13700000001", app.getDataManager().getUserInfo(app).pupilUsername);

		assertEquals(325, TestSupport.run(new LoginRequest(app, "13700000001", "anything", 1)));
	}

	@Test
	public void passwordLoginByPhoneNeedsOneAccountForThePhone() {
		store.addPupil("dada", "pw123456", "13700000002", "五年级");
		LoginRequest byPhone = new LoginRequest(app, "13700000002", "pw123456", 1);
		assertEquals(101, TestSupport.run(byPhone));
		assertEquals(store.byName("dada").id, byPhone.getUserId());

		store.addParent("dadamama", "pw123456", "13700000002");
		assertEquals(326, TestSupport.run(new LoginRequest(app, "13700000002", "pw123456", 1)));
		assertEquals(162, TestSupport.run(new LoginRequest(app, "dadamama", "pw123456", 1)));
		assertEquals(102, TestSupport.run(new LoginRequest(app, "dadamama", "wrong", 1)));
	}

	@Test
	public void smsCodeForRegisteringNeedsANewPhoneAndForResettingAKnownOne() {
		store.addPupil("known", "pw123456", "13700000003", "一年级");
		SmsCodeRequest taken = new SmsCodeRequest("13700000003");
		taken.setType("register");
		assertEquals(121, TestSupport.run(taken));
		assertEquals("该手机号已注册", taken.getMessage());

		SmsCodeRequest unknown = new SmsCodeRequest("13700000004");
		unknown.setType("retrievePassword");
		assertEquals(121, TestSupport.run(unknown));

		SmsCodeRequest fresh = new SmsCodeRequest("13700000004");
		fresh.setType("register");
		assertEquals(120, TestSupport.run(fresh));
		assertEquals(121, TestSupport.run(new SmsCodeRequest("12345")));
	}

	@Test
	public void passwordIsResetOnlyAfterThePhoneWasProved() {
		store.addPupil("forgetful", "old12345", "13700000005", "一年级");
		RetrievePasswordRequest nobody = new RetrievePasswordRequest("nobody");
		nobody.setStep(1);
		assertEquals(130, TestSupport.run(nobody));
		RetrievePasswordRequest known = new RetrievePasswordRequest("forgetful");
		known.setStep(1);
		assertEquals(129, TestSupport.run(known));

		assertEquals(134, TestSupport.run(reset(3, "forgetful", "13700000005", "new12345")));
		String code = store.issueCode("13700000005");
		assertEquals(131, TestSupport.run(reset(2, "forgetful", "13700000009", code)));
		assertEquals(132, TestSupport.run(reset(2, "forgetful", "13700000005", store.issueCode("13700000005"))));
		assertEquals(133, TestSupport.run(reset(3, "forgetful", "13700000005", "new12345")));

		assertEquals(101, TestSupport.run(new LoginTask(app, "forgetful", "new12345")));
		assertEquals(134, TestSupport.run(reset(3, "forgetful", "13700000005", "again123")));
	}

	@Test
	public void parentBindsAnExistingOrANewChildOnce() {
		store.addParent("baba", TestSupport.PASSWORD, "13700000006");
		store.addPupil("erzi", "kid12345", "", "四年级");
		assertEquals(162, TestSupport.run(new LoginTask(app, "baba", TestSupport.PASSWORD)));

		assertEquals(127, TestSupport.run(new PupilRegisterRequest(app, "erzi", "wrong123", true)));
		assertEquals(128, TestSupport.run(new PupilRegisterRequest(app, "erzi", "kid12345", false)));
		assertEquals(125, TestSupport.run(new PupilRegisterRequest(app, "erzi", "kid12345", true)));
		UserInfo saved = app.getDataManager().getUserInfo(app);
		assertEquals(2, saved.userType);
		assertEquals(store.byName("erzi").id, saved.pupilId);
		assertEquals("四年级", saved.grade);

		store.addParent("mama2", TestSupport.PASSWORD, "13700000007");
		assertEquals(162, TestSupport.run(new LoginTask(app, "mama2", TestSupport.PASSWORD)));
		assertEquals(161, TestSupport.run(new PupilRegisterRequest(app, "erzi", "kid12345", true)));
		assertEquals(125, TestSupport.run(new PupilRegisterRequest(app, "nver", "kid12345", false)));
		assertTrue(store.byName("nver").isPupil());
	}
}
