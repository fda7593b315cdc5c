/*
 * Robolectric tests that drive the topic viewer on one seeded math topic. setUp logs a pupil in,
 * seeds the topic on the backend and in the local store with error count 1, and opens the viewer
 * on it. Each test acts through the viewer's more-menu, its page pickers or its buttons, then
 * waits on the main looper for the asynchronous work. It then checks the backend's topic record,
 * the app's data manager and the rebuilt page. Activities started for a result are built by hand,
 * and their result intents are handed back with receiveResult.
 */
package com.pridevio.topic;

import static com.pridevio.topic.TopicTestSupport.backend;
import static com.pridevio.topic.TopicTestSupport.checkBox;
import static com.pridevio.topic.TopicTestSupport.click;
import static com.pridevio.topic.TopicTestSupport.currentPage;
import static com.pridevio.topic.TopicTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.EditTopicViewActivity;
import com.pridevio.activity.TagActivity;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.view.BottomSelectDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Editing a topic, changing it from the viewer's pickers, counting it wrong again, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class EditTopicTest {

	private UserInfo user;
	private ClientApplication app;
	private CreateTopicInfo topic;
	/**
	 * Opened in setUp. Tests reach its visible page through currentPage, which is null while the
	 * pages are being rebuilt.
	 */
	private TopicViewActivityNew viewer;

	@Before
	public void setUp() throws Exception {
		user = TopicTestSupport.login("xiaoli");
		app = ClientApplication.getInstance();
		topic = TopicTestSupport.seedTopic(user, "math", "k-edit", "勾股定理");
		viewer = TopicTestSupport.openViewer(new SubjectInfo("math", "数学"), topic);
	}

	/**
	 * Opens the bottom menu behind btn_common and clicks the item at the position. The tests use 0
	 * to edit and 1 to delete.
	 */
	private void chooseFromMoreMenu(int position) {
		click(viewer, R.id.btn_common);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof BottomSelectDialog);
		ListView items = (ListView) menu.findViewById(R.id.bottom_select_dialog_listview);
		items.performItemClick(null, position, position);
		idleUntil(() -> true);
	}

	/** Runs the TagActivity the activity started, ticks the choices and hands its answer back. */
	private void pickTags(Activity host, String... choices) {
		// The picker is built from the very intent the host started, so it sees the host's extras.
		// Its result intent, taken after btn_common, goes back to the host's onActivityResult
		// through receiveResult.
		ShadowActivity.IntentForResult toTags = shadowOf(host).getNextStartedActivityForResult();
		TagActivity tags = Robolectric.buildActivity(TagActivity.class, toTags.intent).setup().get();
		for (String choice : choices) {
			checkBox(tags.findViewById(android.R.id.content), choice).performClick();
		}
		click(tags, R.id.btn_common);
		shadowOf(host).receiveResult(toTags.intent, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
	}

	/**
	 * setUp seeds exactly one topic, so index 0 is that topic. Once it is deleted this returns
	 * null.
	 */
	private JSONObject onServer() {
		return backend().topics.isEmpty() ? null : backend().topics.get(0);
	}

	@Test
	public void editedTopicIsStoredSentAndShownAgain() {
		chooseFromMoreMenu(0);
		ShadowActivity.IntentForResult toEdit = shadowOf(viewer).getNextStartedActivityForResult();
		// Menu item 0 starts the editor for a result under REQUEST_EDIT_TOPIC; the result is later
		// handed back with that same intent.
		assertEquals(TopicViewActivityNew.REQUEST_EDIT_TOPIC, toEdit.requestCode);
		EditTopicViewActivity edit = Robolectric.buildActivity(EditTopicViewActivity.class, toEdit.intent).setup().get();
		edit.findViewById(R.id.topic_type_select_layout).performClick();
		// Picks one value from the type group and one from the importance group. The asserts below
		// find them stored as mTopicType and mImportance.
		pickTags(edit, "填空题", "很重要");
		assertEquals("填空题", ((TextView) edit.findViewById(R.id.topic_type)).getText().toString());
		((EditText) edit.findViewById(R.id.topic_summarize)).setText("先画图再列式");
		click(edit, R.id.btn_common);

		// The editor finishes only after it has saved, so the backend fields can be checked next.
		// "surmmarize" is the backend's key as spelled.
		assertTrue(idleUntil(() -> edit.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("填空题", onServer().optString("topictype"));
		assertEquals("先画图再列式", onServer().optString("surmmarize"));
		assertEquals("很重要", app.getDataManager().findTopicByUrlKey(app, "k-edit").mImportance);

		// Keeps the old page so the wait below can tell that a new page object has replaced it.
		final android.view.View before = currentPage(viewer);
		shadowOf(viewer).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		// The viewer reloads the topics and builds its pages anew.
		assertTrue(idleUntil(() -> currentPage(viewer) != null && currentPage(viewer) != before));
		assertEquals("填空题", viewer.getCurrentTopic().mTopicType);
		// The importance "很重要" picked above shows as 4 stars on the rebuilt page.
		assertEquals(4.0f, ((android.widget.RatingBar) currentPage(viewer).findViewById(R.id.rat_create_importance))
				.getRating(), 0.01f);
	}

	@Test
	public void pickersOfThePageChangeItsTags() {
		// This picker is started by the viewer itself, so the viewer is the host passed to
		// pickTags.
		currentPage(viewer).findViewById(R.id.fault_anilysis_container).performClick();
		pickTags(viewer, "计算错误");

		assertEquals("计算错误", viewer.getCurrentTopic().mFaultAnilysis);
		assertNotNull(checkBox(currentPage(viewer).findViewById(R.id.allTag_autoLineTag), "计算错误"));
	}

	@Test
	public void wrongAgainCountsLocallyAndOnTheServer() {
		// The seeded count is 1, so one tap makes it 2. The page text and the local store change
		// at once; the backend only after a request, hence the wait.
		currentPage(viewer).findViewById(R.id.error_yes).performClick();

		assertEquals("错误次数：2", ((TextView) currentPage(viewer).findViewById(R.id.error_num_content)).getText().toString());
		assertEquals(2, app.getDataManager().findTopicByUrlKey(app, "k-edit").mErrorNum);
		assertTrue(idleUntil(() -> onServer().optInt("errornum") == 2));
	}

	@Test
	public void deletedTopicLeavesServerAndStoreAndTheLastOneClosesTheViewer() {
		// Menu item 1 deletes after a confirm dialog. The topic is the viewer's only one, so the
		// viewer then finishes with RESULT_OK.
		chooseFromMoreMenu(1);
		TopicTestSupport.confirmDialog();

		assertTrue(idleUntil(() -> viewer.isFinishing()));
		assertNull(onServer());
		assertNull(app.getDataManager().findTopicByUrlKey(app, "k-edit"));
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
	}
}
