package com.pridevio.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pridevio.TestSupport;
import com.pridevio.common.FriendRequstInfo;
import com.pridevio.common.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.User;

/** Public classes page by page (also without a context) and the friend requests a pupil got. */
@RunWith(RobolectricTestRunner.class)
public class ListRequestsTest {

	private UserInfo user;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		user = TestSupport.loginPupil("liebiao");
	}

	@Test
	public void publicClassesComeTenAPageAndMineOnlyAfterJoining() {
		PublicClassListRequest first = new PublicClassListRequest(user.pupilId, false, 1);
		assertEquals(216, TestSupport.run(first));
		assertEquals(10, first.getClassList().size());
		PublicClassListRequest second = new PublicClassListRequest(user.pupilId, false, 2);
		assertEquals(216, TestSupport.run(second));
		assertEquals(2, second.getClassList().size());

		PublicClassListRequest mine = new PublicClassListRequest(user.pupilId, true, 1);
		assertEquals(216, TestSupport.run(mine));
		assertEquals(0, mine.getClassList().size());
		ClassInfoRequest join = new ClassInfoRequest("", "4", 2);
		join.setStudentId(user.pupilId);
		assertEquals(193, TestSupport.run(join));
		PublicClassListRequest joined = new PublicClassListRequest(user.pupilId, true, 1);
		assertEquals(216, TestSupport.run(joined));
		assertEquals(4, joined.getClassList().get(0).classId);
		assertEquals(1, joined.getClassList().get(0).pupilNum);
	}

	@Test
	public void aPupilSeesTheFriendRequestsSentToIt() {
		User asker = Backend.get().store().addPupil("qingqiu", "pw123456", "", "五年级");
		FriendRequestListRequest none = new FriendRequestListRequest(user.pupilId, "student");
		assertEquals(231, TestSupport.run(none));
		assertNull(none.getFriendRequests());

		assertEquals(342, TestSupport.run(new AddFriendRequest(asker.id, user.pupilId, "student", "add friend")));
		FriendRequestListRequest got = new FriendRequestListRequest(user.pupilId, "student");
		assertEquals(231, TestSupport.run(got));
		FriendRequstInfo request = got.getFriendRequests().get(0);
		assertEquals(asker.id, request.imUserInfo.userId);
		assertEquals("PENDING", request.status);
		assertEquals("qingqiu", request.pupilUsername);
	}
}
