/*
 * Tests the contact screens against the test backend: ContactActivity's function rows and friend
 * list, the teacher filter, unbinding by long press, search, the student and teacher detail pages,
 * MyTeacherListActivity and the class group lists. befriend writes friendships straight into the
 * backend State, while joinClass sets class membership through ClassInfoRequest. The screens load
 * asynchronously, so tests wait with idleUntil before reading rows. startNext opens whatever
 * screen another activity launched, using that launch's intent.
 */
package com.pridevio.contact;

import static com.pridevio.contact.ContactTestSupport.clickRow;
import static com.pridevio.TestSupport.idleUntil;
import static com.pridevio.contact.ContactTestSupport.rows;
import static com.pridevio.contact.ContactTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ContactActivity;
import com.pridevio.activity.IMStudentDetailActivity;
import com.pridevio.activity.IMTeacherDetailActivity;
import com.pridevio.activity.MyTeacherListActivity;
import com.pridevio.activity.SearchContactActivity;
import com.pridevio.activity.TeamListActivity;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ClassInfoRequest;
import com.uikit.session.activity.P2PMessageActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.State;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private UserInfo me;
	private User hong;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		me = TestSupport.loginPupil("wo");
		hong = Backend.get().store().addPupil("xiaohong", TestSupport.PASSWORD, "", "五年级");
		hong.name = "小红";
	}

	private void befriend(String side) {
		// Friendships are stored as pairs of "type:id" endpoints, and here the logged-in pupil is
		// always the first side.
		State.of(Backend.get().store()).friendships.add(State.pair("student:" + me.pupilId, side));
	}

	private void joinClass(int pupilId, int classId) {
		ClassInfoRequest join = new ClassInfoRequest("", String.valueOf(classId), 2);
		join.setStudentId(pupilId);
		// TestSupport.run must return 193 here, or the test stops before any screen is built.
		assertEquals(193, TestSupport.run(join));
	}

	private static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checking the class first gives a clear failure, and building with the launch intent
		// passes its extras on to the new screen.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static ListView contactList(ContactActivity activity) {
		return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.contract_fragment).getView();
	}

	@Test
	public void friendsAreListedUnderTheFunctionRowsAndTheTeacherRowFiltersThem() {
		befriend("student:" + hong.id);
		befriend("teacher:501");
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView list = contactList(contacts);

		// The six rows are the four function rows plus the two friends added above.
		assertTrue(idleUntil(() -> rows(list).size() == 6));
		assertEquals(Arrays.asList("搜索", "好友请求", "讨论组", "我的老师"), rows(list).subList(0, 4));
		assertTrue(rows(list).containsAll(Arrays.asList("小红", "王老师")));

		clickRow(list, 3);
		assertEquals(Arrays.asList("搜索", "王老师"), rows(list));
		// Pressing back from the filtered view brings back all six rows instead of closing the
		// screen.
		contacts.onBackPressed();
		assertEquals(6, rows(list).size());
		assertFalse(contacts.isFinishing());
	}

	@Test
	public void aFriendUnboundWithALongPressLeavesTheListAndTheServer() {
		befriend("teacher:" + hong.id); // a teacher with the same id stays a friend
		befriend("student:" + hong.id);
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView list = contactList(contacts);
		assertTrue(idleUntil(() -> rows(list).contains("小红")));

		int position = rows(list).indexOf("小红");
		// The long-press listener is called directly with a freshly built row, and then the
		// confirm dialog's positive button is pressed.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
		assertTrue(idleUntil(() -> !rows(list).contains("小红")));
		Set<String> friendships = State.of(Backend.get().store()).friendships;
		assertFalse(friendships.contains(State.pair("student:" + me.pupilId, "student:" + hong.id)));
		// Only the student pairing is removed, while the teacher pairing with the same number
		// stays, so unbinding goes by type as well as id.
		assertTrue(friendships.contains(State.pair("student:" + me.pupilId, "teacher:" + hong.id)));
	}

	@Test
	public void theSearchRowFindsAFriendByPartOfTheName() {
		befriend("student:" + hong.id);
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		clickRow(contactList(contacts), 0);
		SearchContactActivity search = startNext(contacts, SearchContactActivity.class);
		((EditText) search.findViewById(R.id.et_search_contact)).setText("红");
		search.findViewById(R.id.search_confirm).performClick();

		ListView found = (ListView) search.getSupportFragmentManager().findFragmentById(R.id.common_contract_fragment).getView();
		assertTrue(idleUntil(() -> rows(found).contains("小红")));
	}

	@Test
	public void aContactOpensItsDetailPageWhichStartsAChat() {
		befriend("student:" + hong.id);
		befriend("teacher:501");
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView list = contactList(contacts);
		assertTrue(idleUntil(() -> rows(list).size() == 6));

		clickRow(list, rows(list).indexOf("小红"));
		IMStudentDetailActivity pupil = startNext(contacts, IMStudentDetailActivity.class);
		// The name loads after the page opens, so the test waits for it before starting the chat.
		assertTrue(idleUntil(() -> texts(pupil.findViewById(R.id.tv_name)).contains("小红")));
		pupil.findViewById(R.id.btn_send_message).performClick();
		Intent chat = shadowOf(pupil).getNextStartedActivity();
		assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed by the account "student_<id>".
		assertEquals("student_" + hong.id, chat.getStringExtra("account"));

		clickRow(list, rows(list).indexOf("王老师"));
		IMTeacherDetailActivity teacher = startNext(contacts, IMTeacherDetailActivity.class);
		// The teacher with id 501 is expected to show as 王老师, with the degree text in the info
		// view.
		assertTrue(idleUntil(() -> texts(teacher.findViewById(R.id.tv_info)).toString().contains("硕士")));
	}

	@Test
	public void myTeachersListEachTeacherOnce() {
		// The class brings in teachers and two teacher friendships are added as well, so a teacher
		// can be reached both ways but must still appear only once.
		joinClass(me.pupilId, 1);
		befriend("teacher:501");
		befriend("teacher:502");
		MyTeacherListActivity teachers = Robolectric.buildActivity(MyTeacherListActivity.class).setup().get();
		ListView list = (ListView) teachers.getSupportFragmentManager().findFragmentById(R.id.common_contract_fragment).getView();

		assertTrue(idleUntil(() -> rows(list).contains("王老师")));
		List<String> shown = rows(list);
		// List.remove drops only the first empty row, so at most one blank row is allowed before
		// the two teachers are counted.
		shown.remove("");
		assertEquals(2, shown.size());
		assertTrue(shown.containsAll(Arrays.asList("王老师", "李老师")));
	}

	@Test
	public void theGroupRowListsMyClassGroupsAndAGroupsMembers() {
		joinClass(me.pupilId, 1);
		// Both pupils join class 1, which is why the group shows 2人 and two members.
		joinClass(hong.id, 1);
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		clickRow(contactList(contacts), 2);
		TeamListActivity teams = startNext(contacts, TeamListActivity.class);
		ListView teamList = (ListView) teams.findViewById(R.id.team_list);

		assertTrue(idleUntil(() -> rows(teamList).size() == 1));
		assertEquals("五年级数学提高班|数学  2人  老师：王老师", rows(teamList).get(0));
		clickRow(teamList, 0);
		ListView members = (ListView) teams.findViewById(R.id.team_member_list);
		assertTrue(idleUntil(() -> rows(members).size() == 2));
		assertEquals(Arrays.asList("wo", "小红"), rows(members));
		// The member rows show the logged-in pupil by username and the second pupil by display
		// name.
		assertEquals("五年级数学提高班 成员(2)", texts(teams.findViewById(R.id.tv_team_members)).get(0));
	}
}
