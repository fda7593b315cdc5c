package com.pridevio.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.SecretInfo;
import com.pridevio.common.UserInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.State;
import backend.User;

/** Friends, user search, secrets and the daily sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialRequestsTest {

	private ClientApplication app;
	private UserInfo me;
	private User classmate;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
		classmate = Backend.get().store().addPupil("tongxue", "pw123456", "13600000001", "五年级");
		classmate.name = "王同学";
		me = TestSupport.loginPupil("woziji");
	}

	private int friendRequestIdFromMe() {
		synchronized (Backend.get().store()) {
			return State.of(Backend.get().store()).friendRequests.get(0).optInt("id");
		}
	}

	@Test
	public void aFriendRequestIsAcceptedOnceAndTheFriendshipEndsOnce() {
		AddFriendRequest accept = new AddFriendRequest(me.pupilId, classmate.id, "student", "add friend");
		accept.setType(3);
		assertEquals(353, TestSupport.run(accept));

		assertEquals(342, TestSupport.run(new AddFriendRequest(me.pupilId, classmate.id, "student", "add friend")));
		FriendListRequest before = new FriendListRequest(me.pupilId, "student", FriendListRequest.TYPE_PRIMARY);
		assertEquals(233, TestSupport.run(before));
		assertNull(before.getFriends());

		AddFriendRequest theirAccept = new AddFriendRequest(classmate.id, me.pupilId, "student", "add friend");
		theirAccept.setType(3);
		assertEquals(352, TestSupport.run(theirAccept));
		FriendListRequest after = new FriendListRequest(me.pupilId, "student", FriendListRequest.TYPE_PRIMARY);
		assertEquals(233, TestSupport.run(after));
		assertEquals("tongxue", after.getFriends().get(0).pupilUsername);
		assertEquals(343, TestSupport.run(new AddFriendRequest(me.pupilId, classmate.id, "student", "add friend")));

		assertEquals(344, TestSupport.run(new AddFriendRequest(me.pupilId, classmate.id, "student")));
		assertEquals(345, TestSupport.run(new AddFriendRequest(me.pupilId, classmate.id, "student")));
	}

	@Test
	public void aRequestRecordIsDeletedOnce() {
		assertEquals(342, TestSupport.run(new AddFriendRequest(me.pupilId, classmate.id, "student", "add friend")));
		int id = friendRequestIdFromMe();
		assertEquals(241, TestSupport.run(new DeleteFriendRequest(id)));
		assertEquals(242, TestSupport.run(new DeleteFriendRequest(id)));
	}

	@Test
	public void searchFindsPupilsByNameAndTeachersButNotOneself() {
		SearchRequest byName = new SearchRequest("同学");
		assertEquals(239, TestSupport.run(byName));
		assertEquals(1, byName.getUserList().size());
		assertEquals("tongxue", byName.getUserList().get(0).pupilUsername);
		assertTrue(byName.getDetailList().isEmpty());

		SearchRequest teacher = new SearchRequest("王");
		assertEquals(239, TestSupport.run(teacher));
		assertEquals("王老师", teacher.getDetailList().get(0).realName);

		SearchRequest self = new SearchRequest("woziji");
		assertEquals(239, TestSupport.run(self));
		assertTrue(self.getUserList().isEmpty());
	}

	@Test
	public void aSecretGoesToAKnownUserAndOpensAtItsShowTime() {
		SecretInfo secret = new SecretInfo();
		secret.secretFrom = me.pupilUsername;
		secret.secretTo = "nobody";
		secret.secretContent = "生日快乐";
		secret.createTime = System.currentTimeMillis();
		secret.showTime = System.currentTimeMillis() + 86400000L;
		assertEquals(110, TestSupport.run(new SendSecretRequest(secret)));

		secret.secretTo = "tongxue";
		assertEquals(109, TestSupport.run(new SendSecretRequest(secret)));
		SecretListRequest mine = new SecretListRequest(me);
		assertEquals(111, TestSupport.run(mine));
		assertTrue(mine.getSecrets().get(0).readable);

		UserInfo receiver = new UserInfo();
		receiver.userType = 1;
		receiver.pupilUsername = "tongxue";
		SecretListRequest theirs = new SecretListRequest(receiver);
		assertEquals(111, TestSupport.run(theirs));
		assertEquals("生日快乐", theirs.getSecrets().get(0).secretContent);
		assertFalse(theirs.getSecrets().get(0).readable);
	}

	@Test
	public void signingInCountsOnceADayAndContinuesFromYesterday() {
		synchronized (Backend.get().store()) {
			User stored = Backend.get().store().user(me.pupilId);
			stored.lastCheckTime = State.dayStart(1) + 1000;
			stored.continousDays = 4;
		}
		SignRequest first = new SignRequest(me.pupilId);
		List<Integer> codes = TestSupport.runAll(first, 2);
		assertEquals(Arrays.asList(313, 320), codes);
		assertEquals(5, first.getSignInfo().continousDays);
		assertTrue(first.getNoticeText().contains("5"));

		SignRequest second = new SignRequest(me.pupilId);
		assertEquals(313, TestSupport.run(second));
		assertEquals(5, second.getSignInfo().continousDays);
		assertNull(second.getNoticeText());

		assertEquals(320, TestSupport.run(new SignRequest(classmate.id)));
	}
}
