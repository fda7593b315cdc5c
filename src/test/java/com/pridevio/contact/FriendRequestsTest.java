/*
 * Tests FriendRequstListActivity with two pending requests sent to the logged-in pupil, one from
 * each of two other pupils. setUp sends both through AddFriendRequest, builds the list and waits
 * for two rows. The tests then accept one request with its button, delete one after a confirm
 * dialog, or accept one through IMStudentDetailActivity and pass its result back to the list. Each
 * outcome is checked in the rows, the toast and the backend State.
 */
package com.pridevio.contact;

import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.contact.ContactTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pridevio.TestSupport;
import com.pridevio.activity.FriendRequstListActivity;
import com.pridevio.activity.IMStudentDetailActivity;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AddFriendRequest;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {

	private UserInfo me;
	private User hong;
	private User gang;
	private State state;
	private FriendRequstListActivity requests;
	private ListView list;

	@Before
	public void setUp() throws InterruptedException {
		TestSupport.startBackend();
		state = State.of(Backend.get().store());
		me = TestSupport.loginPupil("wo");
		hong = Backend.get().store().addPupil("xiaohong", TestSupport.PASSWORD, "", "五年级");
		gang = Backend.get().store().addPupil("xiaogang", TestSupport.PASSWORD, "", "五年级");
		assertEquals(342, TestSupport.run(new AddFriendRequest(hong.id, me.pupilId, "student", "add friend")));
		// The short pause keeps the two requests from sharing a timestamp, so the newest-first
		// order checked below is fixed.
		Thread.sleep(5);
		assertEquals(342, TestSupport.run(new AddFriendRequest(gang.id, me.pupilId, "student", "add friend")));
		requests = Robolectric.buildActivity(FriendRequstListActivity.class).setup().get();
		list = (ListView) requests.findViewById(R.id.friend_verrify_list_view);
		assertTrue(idleUntil(() -> rows(list).size() == 2));
	}

	private View row(int position) {
		// Passing null as convertView builds a fresh row view for the position on every call.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void requestsAreListedNewestFirstAndTheAddButtonAcceptsOne() {
		// gang's request was sent second, so it is newest and comes first.
		assertEquals(Arrays.asList("xiaogang|同意", "xiaohong|同意"), rows(list));

		// Position 1 is hong's request, and accepting it must both relabel the row and record the
		// friendship in State.
		row(1).findViewById(R.id.btn_add).performClick();

		assertTrue(idleUntil(() -> rows(list).get(1).equals("xiaohong|已添加")));
		assertEquals("已添加", ShadowToast.getTextOfLatestToast());
		assertTrue(State.friends(state, "student:" + me.pupilId, "student:" + hong.id));
	}

	@Test
	public void aLongPressDeletesTheRecordAfterConfirming() {
		list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();

		assertTrue(idleUntil(() -> rows(list).size() == 1));
		assertEquals("xiaohong|同意", rows(list).get(0));
		// Deleting the newest row leaves only hong's request, both on screen and in the backend.
		assertEquals(1, state.friendRequests.size());
		assertEquals("删除记录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRequestersPageAcceptsAndTheListShowsIt() {
		list.performItemClick(row(1), 1, 1);
		// The detail page was started for a result, so its intent comes from
		// getNextStartedActivityForResult.
		Intent open = shadowOf(requests).getNextStartedActivityForResult().intent;
		IMStudentDetailActivity detail = Robolectric.buildActivity(IMStudentDetailActivity.class, open).setup().get();
		// When opened from a request, the page hides its add-friend button and offers agree
		// instead.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_add_friend).getVisibility());
		assertTrue(idleUntil(() -> !((android.widget.TextView) detail.findViewById(R.id.tv_name)).getText().toString().isEmpty()));

		detail.findViewById(R.id.btn_agree).performClick();

		assertTrue(idleUntil(detail::isFinishing));
		Intent result = shadowOf(detail).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("PASS", result.getStringExtra("status"));
		// Robolectric does not deliver the result on its own, so the test hands it to the list
		// directly, and the row then reads as added.
		shadowOf(requests).receiveResult(open, Activity.RESULT_OK, result);
		assertEquals("xiaohong|已添加", rows(list).get(1));
		assertTrue(State.friends(state, "student:" + me.pupilId, "student:" + hong.id));
		// Accepting hong's request does not make gang a friend.
		assertFalse(State.friends(state, "student:" + me.pupilId, "student:" + gang.id));
	}
}
