/*
 * Tests of TagActivity, the tag picker. setUp puts one backend record holding the pupil's custom
 * tag "易错" and fault analysis "概念混淆", so the math picker loads them as check boxes. Each test
 * opens the picker with extras that pre-tick custom tags and importance, then ticks boxes and
 * presses btn_common. It then reads the result intent's custom_tag, errorAnalyse, topicType and
 * importance extras, which hold comma-joined values in tick order.
 */
package com.pridevio.topic;

import static com.pridevio.topic.TopicTestSupport.backend;
import static com.pridevio.topic.TopicTestSupport.checkBox;
import static com.pridevio.topic.TopicTestSupport.click;
import static com.pridevio.topic.TopicTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.CreateTagActivity;
import com.pridevio.activity.TagActivity;
import com.pridevio.common.TagInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The tag picker: the pupil's tags loaded from the server, picking, a new custom tag. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

	private UserInfo user;
	private ClientApplication app;

	@Before
	public void setUp() throws Exception {
		user = TopicTestSupport.login("xiaoyu");
		app = ClientApplication.getInstance();
		// This record exists only on the backend; the picker must load its tags from the server.
		JSONObject used = new JSONObject().put("topicurl", "k-old").put("subjecttype", "math")
				.put("userid", user.pupilId).put("topicTag", "易错").put("faultanilysis", "概念混淆");
		backend().topics.add(used);
	}

	/**
	 * Waits until "概念混淆" shows up, which marks the server's tags as loaded. Null extras tick
	 * nothing in advance.
	 */
	private TagActivity openTags(String customTag, String importance) {
		Intent intent = new Intent(app, TagActivity.class).putExtra("subject", "math")
				.putExtra("custom_tag", customTag).putExtra("importance", importance);
		TagActivity tags = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
		assertTrue(idleUntil(() -> checkBox(tags.findViewById(R.id.tag_analysis_layout), "概念混淆") != null)); // loaded
		return tags;
	}

	@Test
	public void usedTagsAreLoadedPickedAndANewCustomTagIsMade() {
		TagActivity tags = openTags(null, null);
		View custom = tags.findViewById(R.id.tag_custom_layout);
		assertNotNull(checkBox(custom, "易错"));
		assertNotNull(checkBox(tags.findViewById(R.id.tag_analysis_layout), "概念混淆"));
		// The "no custom tag" notice is hidden because the loaded record has one.
		assertEquals(View.GONE, tags.findViewById(R.id.tv_no_custom_tag).getVisibility());
		checkBox(custom, "易错").performClick();

		click(tags, R.id.tv_create_tag);
		// The new tag is made in CreateTagActivity, started for a result with the same subject.
		ShadowActivity.IntentForResult toCreate = shadowOf(tags).getNextStartedActivityForResult();
		assertEquals("math", toCreate.intent.getStringExtra("subject"));
		CreateTagActivity create = Robolectric.buildActivity(CreateTagActivity.class, toCreate.intent).setup().get();
		((EditText) create.findViewById(R.id.et_input_tag_type)).setText("三角函数");
		// tv_add_tag adds the typed text, and btn_common finishes with it as the result.
		click(create, R.id.tv_add_tag);
		click(create, R.id.btn_common);
		shadowOf(tags).receiveResult(toCreate.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());

		assertTrue(checkBox(custom, "三角函数").isChecked());
		assertTrue(checkBox(custom, "易错").isChecked()); // ticked before, still ticked
		boolean stored = false;
		// The new tag must also be stored locally for this pupil as a tag of type "topicTag".
		for (TagInfo tag : app.getDataManager().getTags(app, "math", "xiaoyu")) {
			stored |= "三角函数".equals(tag.topicTag) && "topicTag".equals(tag.typeName);
		}
		assertTrue(stored);

		checkBox(tags.findViewById(R.id.tag_analysis_layout), "概念混淆").performClick();
		click(tags, R.id.btn_common);
		Intent result = shadowOf(tags).getResultIntent();
		// Custom tags keep their tick order. With no type ticked, topicType is the empty string.
		assertEquals("易错,三角函数", result.getStringExtra("custom_tag"));
		assertEquals("概念混淆", result.getStringExtra("errorAnalyse"));
		assertEquals("", result.getStringExtra("topicType"));
	}

	@Test
	public void importanceAndSourceTakeOneChoiceTheOthersSeveral() {
		// The extras pre-tick both custom tags and the importance "一般".
		TagActivity tags = openTags("易错,自编", "一般");
		View importance = tags.findViewById(R.id.tag_importance_layout);
		assertTrue(checkBox(importance, "一般").isChecked());
		assertTrue(checkBox(tags.findViewById(R.id.tag_custom_layout), "自编").isChecked());

		// Importance takes one choice, so ticking "非常重要" unticks "一般". Topic type keeps every
		// ticked box.
		checkBox(importance, "非常重要").performClick();
		CheckBox first = checkBox(tags.findViewById(R.id.tag_type_layout), "选择题");
		first.performClick();
		checkBox(tags.findViewById(R.id.tag_type_layout), "填空题").performClick();
		click(tags, R.id.btn_common);

		Intent result = shadowOf(tags).getResultIntent();
		assertFalse(checkBox(importance, "一般").isChecked());
		assertEquals("非常重要", result.getStringExtra("importance"));
		assertEquals("选择题,填空题", result.getStringExtra("topicType"));
		assertEquals("易错,自编", result.getStringExtra("custom_tag"));
	}
}
