/*
 * Checks the draft screen. One draft is uploaded and also kept locally, and one non-draft topic is
 * saved only locally. The screen lists only the draft, and a row click opens the editor with that
 * draft. Clearing removes the draft both from the server and from the local store, while the other
 * topic stays. serverDrafts counts the backend's topics for a user whose isDraft is 1, reading
 * them under the store's lock.
 */
package com.pridevio.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.DraftActivity;
import com.pridevio.activity.EditTopicViewActivity;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.TopicUploadRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class DraftActivityTest {

	private static int serverDrafts(int userId) {
		synchronized (Backend.get().store()) {
			int count = 0;
			for (JSONObject topic : State.of(Backend.get().store()).topics) {
				if (topic.optInt("userid") == userId && topic.optInt("isDraft") == 1) {
					count++;
				}
			}
			return count;
		}
	}

	@Test
	public void listsOpensAndClearsDrafts() {
		TestSupport.startBackend();
		ClientApplication app = ClientApplication.getInstance();
		UserInfo user = TestSupport.loginPupil("drafts1");
		CreateTopicInfo draft = TopicListActivityTest.topic("draft_1", "math", 1000L);
		draft.isDraft = 1;
		TopicUploadRequest upload = new TopicUploadRequest(app, draft, user);
		// enableLocalSave keeps a local copy as well, which the final findTopicByUrlKey check
		// expects to be gone.
		upload.enableLocalSave();
		assertEquals(157, TestSupport.run(upload));
		app.getDataManager().saveTopic(app, TopicListActivityTest.topic("kept_1", "math", 2000L), false);
		assertEquals(1, serverDrafts(user.pupilId));

		DraftActivity activity = Robolectric.buildActivity(DraftActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.draft_list);
		// Only draft_1 is marked as a draft, so the list shows one row although two topics exist.
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1));

		Rows.click(list, 0);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditTopicViewActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("fromDraft", false));
		assertEquals("draft_1", ((CreateTopicInfo) edit.getSerializableExtra("topicInfo")).mTopUrlKey);

		// btn_common clears the drafts once the confirm dialog is accepted.
		activity.findViewById(R.id.btn_common).performClick();
		Rows.confirmLatestDialog();
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0));

		assertEquals(0, serverDrafts(user.pupilId));
		assertNull(app.getDataManager().findTopicByUrlKey(app, "draft_1"));
		assertEquals("kept_1", app.getDataManager().findTopicByUrlKey(app, "kept_1").mTopUrlKey);
	}
}
