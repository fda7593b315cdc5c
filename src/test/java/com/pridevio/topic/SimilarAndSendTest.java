/*
 * Tests of the similar-topics count and list, of sending a topic to a contact through the NIM
 * message service, and of smart sorting. setUp seeds three topics for the pupil with different
 * knowledge points. It also adds a backend-only record of another pupil, then opens the viewer on
 * k-main. Only the pupil's own topics that share a knowledge point are similar. k-other shares
 * "相似三角形", k-unrelated shares nothing, and the other pupil's record is left out, so the count is
 * 1.
 */
package com.pridevio.topic;

import static com.pridevio.topic.TopicTestSupport.currentPage;
import static com.pridevio.topic.TopicTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pridevio.TestSupport;
import com.pridevio.activity.SimilarityActivity;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.uikit.contact_selector.activity.ContactSelectActivity;
import com.uikit.session.activity.P2PMessageActivity;
import com.uikit.session.extension.TopicAttachment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import org.json.JSONObject;

import backend.Backend;
import backend.State;
import backend.User;

/** Similar topics of a topic; sending a topic to a contact. */
@RunWith(RobolectricTestRunner.class)
public class SimilarAndSendTest {

	private UserInfo user;
	private CreateTopicInfo topic;
	private CreateTopicInfo other;
	private TopicViewActivityNew viewer;

	@Before
	public void setUp() throws Exception {
		user = TopicTestSupport.login("xiaowei");
		// Seeded first, so k-main is newer than it. Its point list is comma-separated, and "相似三角形"
		// is one of two entries.
		other = TopicTestSupport.seedTopic(user, "math", "k-other", "勾股定理,相似三角形");
		TopicTestSupport.seedTopic(user, "math", "k-unrelated", "因式分解");
		topic = TopicTestSupport.seedTopic(user, "math", "k-main", "相似三角形");
		// Locks the store, as seedTopic does, while changing the backend's topic list.
		synchronized (Backend.get().store()) { // another pupil's topic on the point is not this pupil's similar topic
			TopicTestSupport.backend().topics.add(new JSONObject().put("userid", user.pupilId + 1)
					.put("subjecttype", "math").put("knowledgepoint", "相似三角形"));
		}
		viewer = TopicTestSupport.openViewer(new SubjectInfo("math", "数学"), topic);
	}

	@Test
	public void similarTopicsShareAKnowledgePointAndOpenInTheViewer() {
		// The similar count arrives asynchronously, so the test waits until the container is
		// shown.
		assertTrue(idleUntil(() -> currentPage(viewer) != null
				&& currentPage(viewer).findViewById(R.id.similarity_container).getVisibility() == View.VISIBLE));
		assertEquals("1", ((TextView) currentPage(viewer).findViewById(R.id.tv_similarity_content)).getText().toString());
		currentPage(viewer).findViewById(R.id.similarity_container).performClick();

		Intent toSimilar = shadowOf(viewer).getNextStartedActivity();
		SimilarityActivity similar = Robolectric.buildActivity(SimilarityActivity.class, toSimilar).setup().get();
		// The viewer's intent hides the smart-sort button; the last test shows it with
		// is_hide_smart_sort false.
		assertEquals(View.GONE, similar.findViewById(R.id.btn_common).getVisibility());
		final ListView list = (ListView) similar.findViewById(R.id.lv_similar_topics);
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));
		assertEquals("勾股定理,相似三角形", ((CreateTopicInfo) list.getAdapter().getItem(0)).mKnowledgePoint);

		// Clicking the one similar topic reopens the viewer on k-other, with the similar list of
		// length 1 as its topics.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(similar).getNextStartedActivity();
		assertEquals(TopicViewActivityNew.class.getName(), open.getComponent().getClassName());
		assertEquals("k-other", ((CreateTopicInfo) open.getSerializableExtra("topicInfo")).mTopUrlKey);
		assertEquals(1, ((Object[]) open.getSerializableExtra("topics")).length);
	}

	@Test
	public void topicIsSentToTheChosenFriendAndTheChatOpens() {
		// The classmate and a friendship pair with "student:" prefixes are added on the backend,
		// so the picker lists exactly one friend.
		User classmate = Backend.get().store().addPupil("classmate1", TestSupport.PASSWORD, "", "五年级");
		synchronized (Backend.get().store()) {
			TopicTestSupport.backend().friendships.add(State.pair("student:" + user.pupilId, "student:" + classmate.id));
		}
		currentPage(viewer).findViewById(R.id.tv_send_topic_to_friend).performClick();
		ShadowActivity.IntentForResult toContacts = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(ContactSelectActivity.class.getName(), toContacts.intent.getComponent().getClassName());
		ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, toContacts.intent).setup().get();
		// The friend list is reached by child index (first child of content, then its third
		// child), so a layout change would break this lookup.
		final ListView friends = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
		assertTrue(idleUntil(() -> friends.getAdapter().getCount() == 1));
		assertEquals("classmate1", friends.getAdapter().getItem(0));
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否发送错题", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the send on the main looper before the picker's result is handed back to the
		// viewer.
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(viewer).receiveResult(toContacts.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// The session id takes the form "student_" plus the classmate's id. The message carries
		// the topic as a TopicAttachment, and afterwards the viewer starts the chat.
		List<IMMessage> sent = NIMClient.getService(MsgService.class).queryMessages("student_" + classmate.id);
		assertEquals(1, sent.size());
		assertEquals("推荐错题", sent.get(0).getPushContent());
		assertEquals("k-main", ((TopicAttachment) sent.get(0).getAttachment()).getTopic().mTopUrlKey);
		Intent chat = shadowOf(viewer).getNextStartedActivity();
		assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
	}

	@Test
	public void smartSortPutsTheMostOftenWrongFirst() throws Exception {
		// Raises k-other's count to 5 and stores it locally, so smart sort has a count to order
		// by.
		other.mErrorNum = 5;
		com.pridevio.activity.ClientApplication app = com.pridevio.activity.ClientApplication.getInstance();
		app.getDataManager().updateTopic(app, other, false);
		// Seeded last, so it is the newest. The list then holds k-newest and k-other: k-main is
		// not listed for itself, and k-unrelated shares no point.
		TopicTestSupport.seedTopic(user, "math", "k-newest", "相似三角形");
		Intent intent = new Intent(app, SimilarityActivity.class).putExtra("info", topic)
				.putExtra("is_hide_smart_sort", false);
		SimilarityActivity similar = Robolectric.buildActivity(SimilarityActivity.class, intent).setup().get();
		final ListView list = (ListView) similar.findViewById(R.id.lv_similar_topics);
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
		assertEquals("k-newest", ((CreateTopicInfo) list.getAdapter().getItem(0)).mTopUrlKey); // newest first

		// Smart sort orders by error count: k-other has 5 and k-newest has 1, so k-other moves to
		// the top.
		TopicTestSupport.click(similar, R.id.btn_common);

		assertEquals("k-other", ((CreateTopicInfo) list.getAdapter().getItem(0)).mTopUrlKey);
	}
}
