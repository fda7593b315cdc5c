/*
 * Drives topic creation for a pupil whose only subject is math. The main test follows the real
 * order: picture, row pickers, then save. Each screen started for result is built from its
 * recorded intent, driven with TopicTestSupport helpers and answered with receiveResult. Picture
 * files pass between screens through fixed names under Event.ROOT_DIR, so the camera and crop
 * results are delivered with null data. Other tests cover a mosaic that wrote no picture, the
 * mosaic's file naming, and the two answer modes of TopicTypeSelectActivity.
 */
package com.pridevio.topic;

import static com.pridevio.topic.TopicTestSupport.backend;
import static com.pridevio.topic.TopicTestSupport.checkBox;
import static com.pridevio.topic.TopicTestSupport.click;
import static com.pridevio.topic.TopicTestSupport.idleUntil;
import static com.pridevio.topic.TopicTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.CropActivity;
import com.pridevio.activity.KnowledgePointSelectActivity;
import com.pridevio.activity.SchoolSelectActivity;
import com.pridevio.activity.TagActivity;
import com.pridevio.activity.TopicTypeSelectActivity;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.utils.ImageCache;
import com.telbevio.cuotibenexam.ui.CreateSelfExamAnswerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;

/** Creating topics for a subject: picture, crop and mosaic, the pickers, save. */
@RunWith(RobolectricTestRunner.class)
public class CreateTopicTest {

	private UserInfo user;
	private SubjectInfo math = new SubjectInfo("math", "数学");

	@Before
	public void setUp() {
		user = TopicTestSupport.login("xiaohong");
		// Stores math as the pupil's only subject before any create screen is built.
		SubjectManager.getInstance().saveSubjects(Arrays.asList(math), user);
	}

	@Test
	public void photoCroppedMosaicTaggedAndSavedIsStoredUploadedAndRewarded() throws Exception {
		Intent start = new Intent().putExtra("key_subject_info", math);
		// Setting the screen up starts ProMosaic for result at once, which the test picks up next.
		CreateSelfExamAnswerActivity create = Robolectric.buildActivity(CreateSelfExamAnswerActivity.class,
				start.setClass(ClientApplication.getInstance(), CreateSelfExamAnswerActivity.class)).setup().get();

		// The picture: camera → crop → mosaic.
		ShadowActivity.IntentForResult toMosaic = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(ProMosaic.class.getName(), toMosaic.intent.getComponent().getClassName());
		ProMosaic mosaic = Robolectric.buildActivity(ProMosaic.class, toMosaic.intent).setup().get();
		click(mosaic, R.id.btn_capture);
		ShadowActivity.IntentForResult camera = shadowOf(mosaic).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes the picture the camera would leave at temp.jpg before the result arrives, because
		// the mosaic reads that file, not the intent data.
		TopicTestSupport.writePicture(Event.ROOT_DIR + "temp.jpg");
		shadowOf(mosaic).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult toCrop = shadowOf(mosaic).getNextStartedActivityForResult();
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop.intent).setup().get();
		// Confirming the crop sets RESULT_OK; the mosaic is then told of it with null data, like
		// the camera step.
		click(crop, R.id.btn_common);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		shadowOf(mosaic).receiveResult(toCrop.intent, Activity.RESULT_OK, null);
		click(mosaic, R.id.btn_common);
		assertEquals(Activity.RESULT_OK, shadowOf(mosaic).getResultCode());
		// The mosaic's output name is the cropped name with _mosaic before the extension.
		Bitmap written = BitmapFactory.decodeFile(Event.ROOT_DIR + "temp_croped_mosaic.jpg");
		assertEquals(96, written.getWidth()); // the crop frame starts at 80 % of the picture
		shadowOf(create).receiveResult(toMosaic.intent, Activity.RESULT_OK, null);

		// The row: subject, then type / analysis / importance / source through TagActivity, then the knowledge point.
		ListView list = (ListView) create.findViewById(R.id.create_topic_list);
		// The subject row opens SchoolSelectActivity. The test answers it directly with a one-name
		// result list instead of driving that screen.
		row(list, 0).findViewById(R.id.subject_select_layout).performClick();
		ShadowActivity.IntentForResult toSubject = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(SchoolSelectActivity.class.getName(), toSubject.intent.getComponent().getClassName());
		shadowOf(create).receiveResult(toSubject.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", new ArrayList<String>(Arrays.asList("数学"))));

		row(list, 0).findViewById(R.id.topic_type_select_layout).performClick();
		ShadowActivity.IntentForResult toTags = shadowOf(create).getNextStartedActivityForResult();
		TagActivity tags = Robolectric.buildActivity(TagActivity.class, toTags.intent).setup().get();
		// Ticks the four tags by their visible text: type, fault analysis, importance and source.
		// The upload later checks the same four values.
		for (String choice : new String[] {"选择题", "粗心大意", "重要", "期中考试"}) {
			checkBox(tags.findViewById(android.R.id.content), choice).performClick();
		}
		click(tags, R.id.btn_common);
		shadowOf(create).receiveResult(toTags.intent, Activity.RESULT_OK, shadowOf(tags).getResultIntent());

		row(list, 0).findViewById(R.id.knowledge_select_layout).performClick();
		ShadowActivity.IntentForResult toPoints = shadowOf(create).getNextStartedActivityForResult();
		KnowledgePointSelectActivity points = Robolectric.buildActivity(KnowledgePointSelectActivity.class,
				toPoints.intent).setup().get();
		((EditText) points.findViewById(R.id.et_knowledge_point)).setText("一元二次方程");
		// Adds the typed point before confirming; confirming alone would not include the text in
		// the result.
		click(points, R.id.tv_add_knowledge_point);
		click(points, R.id.btn_common);
		shadowOf(create).receiveResult(toPoints.intent, Activity.RESULT_OK, shadowOf(points).getResultIntent());

		View filled = row(list, 0);
		assertEquals("选择题", ((TextView) filled.findViewById(R.id.topic_type)).getText().toString());
		assertEquals("期中考试", ((TextView) filled.findViewById(R.id.topic_source)).getText().toString());

		// Save on Wi-Fi, which uploads without asking.
		TopicTestSupport.network(ConnectivityManager.TYPE_WIFI);
		click(create, R.id.btn_save_create);
		// Waits for one topic and one file on the server and for the pupil's juice to reach 1, the
		// reward for the upload.
		assertTrue(idleUntil(() -> backend().topics.size() == 1 && backend().files.size() == 1
				&& Backend.get().store().byName("xiaohong").juice == 1));

		JSONObject uploaded = backend().topics.get(0);
		assertEquals("math", uploaded.optString("subjecttype"));
		assertEquals("选择题", uploaded.optString("topictype"));
		assertEquals("粗心大意", uploaded.optString("faultanilysis"));
		assertEquals("重要", uploaded.optString("importance"));
		assertEquals("期中考试", uploaded.optString("topicSource"));
		assertEquals("一元二次方程", uploaded.optString("knowledgepoint"));
		String key = uploaded.optString("topicurl");
		// The topic's url key starts with the pupil's id.
		assertTrue(key.startsWith(String.valueOf(user.pupilId)));
		// The picture is uploaded under the file name that ImageCache derives from the key.
		assertNotNull(backend().files.get(ImageCache.getFileName(key)));
		ClientApplication app = ClientApplication.getInstance();
		// The stored topic keeps the server's id.
		assertTrue(idleUntil(() -> app.getDataManager().findTopicByUrlKey(app, key).id == uploaded.optInt("id")));
		CreateTopicInfo stored = app.getDataManager().findTopicByUrlKey(app, key);
		assertEquals("选择题", stored.mTopicType);
		assertEquals("期中考试", stored.topicSource);
		assertTrue(create.isFinishing());
		Intent viewer = shadowOf(create).getNextStartedActivity();
		assertEquals(TopicViewActivityNew.class.getName(), viewer.getComponent().getClassName());
		assertEquals(key, ((CreateTopicInfo) viewer.getSerializableExtra("topicInfo")).mTopUrlKey);

		// 再错一次 in the viewer reaches the topic on the server.
		TopicViewActivityNew view = TopicTestSupport.openViewer(math, stored);
		// Tapping error_yes on the viewer's current page raises the server's errornum from 1 to 2.
		TopicTestSupport.currentPage(view).findViewById(R.id.error_yes).performClick();
		assertTrue(idleUntil(() -> backend().topics.get(0).optInt("errornum") == 2));
	}

	@Test
	public void anotherTopicCanBeAddedWhenTheMosaicGaveNoPicture() {
		Intent start = new Intent(ClientApplication.getInstance(), CreateSelfExamAnswerActivity.class)
				.putExtra("key_subject_info", math);
		CreateSelfExamAnswerActivity create = Robolectric.buildActivity(CreateSelfExamAnswerActivity.class, start)
				.setup().get();
		ShadowActivity.IntentForResult toMosaic = shadowOf(create).getNextStartedActivityForResult();
		// Removes the mosaic output before delivering RESULT_OK, so the create screen gets no
		// picture.
		new File(Event.ROOT_DIR, "temp_croped_mosaic.jpg").delete(); // the mosaic wrote no picture
		shadowOf(create).receiveResult(toMosaic.intent, Activity.RESULT_OK, null);

		// Resume adds a second row and starts ProMosaic again, while the create screen stays open.
		click(create, R.id.btn_resume_create);

		ListView list = (ListView) create.findViewById(R.id.create_topic_list);
		assertEquals(2, list.getAdapter().getCount());
		ShadowActivity.IntentForResult again = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(ProMosaic.class.getName(), again.intent.getComponent().getClassName());
		assertFalse(create.isFinishing());
	}

	@Test
	public void mosaicNeedsAPictureAndIsWrittenBesideTheCroppedOne() {
		Intent start = new Intent(ClientApplication.getInstance(), ProMosaic.class)
				.putExtra("original_fileName", "temp.jpg").putExtra("croped_filename", "temp_croped.jpg");
		ProMosaic mosaic = Robolectric.buildActivity(ProMosaic.class, start).setup().get();
		// With no picture taken, confirming only shows the toast and the mosaic stays open.
		click(mosaic, R.id.btn_common);

		assertFalse(mosaic.isFinishing());
		assertEquals("请先拍照或选择图片", ShadowToast.getTextOfLatestToast());
		// mosaicName puts _mosaic before the extension, or appends it when the name has none.
		assertEquals("temp_croped_mosaic.jpg", ProMosaic.mosaicName("temp_croped.jpg"));
		assertEquals("answer_mosaic", ProMosaic.mosaicName("answer"));
	}

	@Test
	public void answerTypeGivesTheTickedOptionsOrTheWrittenAnswer() {
		TopicTypeSelectActivity single = Robolectric.buildActivity(TopicTypeSelectActivity.class).setup().get();
		// With no option ticked, confirming leaves the screen open.
		click(single, R.id.btn_common);
		assertFalse(single.isFinishing()); // nothing ticked yet
		android.view.ViewGroup options = (android.view.ViewGroup) single.findViewById(R.id.ll_single_options);
		// Children 0 and 2 are options A and C; the result gives the single-option type and the
		// ticked letters as a list.
		options.getChildAt(0).performClick();
		options.getChildAt(2).performClick();
		click(single, R.id.btn_common);
		assertEquals(Event.SINGLE_OPTION_TYPE, shadowOf(single).getResultIntent().getStringExtra("topicType"));
		assertEquals(Arrays.asList("A", "C"), shadowOf(single).getResultIntent().getStringArrayListExtra("textAnswer"));

		TopicTypeSelectActivity written = Robolectric.buildActivity(TopicTypeSelectActivity.class).setup().get();
		// In subjective mode the written answer comes back as a plain string extra rather than a
		// list.
		click(written, R.id.rb_subjective);
		((EditText) written.findViewById(R.id.et_text_answer)).setText("x=2");
		click(written, R.id.btn_common);
		assertEquals(Event.SUBJECTIVE_TOPIC_TYPE, shadowOf(written).getResultIntent().getStringExtra("topicType"));
		assertEquals("x=2", shadowOf(written).getResultIntent().getStringExtra("textAnswer"));
	}
}
