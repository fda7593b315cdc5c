/*
 * Drives the topic viewer for a pupil who is logged in and has seeded topics. It checks the
 * study-plan count after the pupil joins a class, paging that shows only the subject's topics with
 * the newest first, opening and saving the large picture, downloading a subject when no topic is
 * stored locally, and which files survive closing the viewer. Each test seeds topics through
 * TopicTestSupport, opens TopicViewActivityNew and uses idleUntil to wait for detail and picture
 * loads before asserting. Saved-file checks compare folder listings taken before and after,
 * because Event's folders are shared between tests.
 */
package com.pridevio.topic;

import static com.pridevio.topic.TopicTestSupport.click;
import static com.pridevio.topic.TopicTestSupport.currentPage;
import static com.pridevio.topic.TopicTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.LargeImagePreviewActivity;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ClassInfoRequest;
import com.pridevio.utils.ImageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

/** Paging through a subject's topics and saving a topic's large picture. */
@RunWith(RobolectricTestRunner.class)
public class TopicViewTest {

	/**
	 * Set afresh in setUp; every topic the tests seed belongs to this user.
	 */
	private UserInfo user;
	/**
	 * Every viewer in this class opens on this subject, whose code "math" matches the code given
	 * to seedTopic, so a topic seeded as "english" falls outside it.
	 */
	private final SubjectInfo math = new SubjectInfo("math", "数学");

	@Before
	public void setUp() {
		// A new login before each test gives the pupilId that the class join and the seeded topics
		// use.
		user = TopicTestSupport.login("xiaogang");
	}

	@Test
	public void theTopicPageListsThePlansOfItsSubjectFromMyClasses() throws Exception {
		// The join has to succeed, with the result 193 the test expects, before the viewer opens,
		// because the plans shown come from the pupil's classes.
		ClassInfoRequest join = new ClassInfoRequest("", "1", 2);
		join.setStudentId(user.pupilId);
		assertEquals(193, TestSupport.run(join));
		// One math topic under the knowledge point "分数" is the page the viewer opens on.
		TopicViewActivityNew viewer = TopicTestSupport.openViewer(math, TopicTestSupport.seedTopic(user, "math", "k-plan", "分数"));

		// The study-plan row is filled in later, so the test idles until a current page exists and
		// the row is visible.
		assertTrue(idleUntil(() -> currentPage(viewer) != null
				&& currentPage(viewer).findViewById(R.id.study_plan_layout).getVisibility() == View.VISIBLE));
		// The label puts the plan count in brackets; two plans are expected for this knowledge
		// point in the joined class.
		assertEquals("相关学案(2)", ((TextView) currentPage(viewer).findViewById(R.id.study_plan_count)).getText().toString());
	}

	@Test
	public void pagesThroughTheSubjectAndSavesTheLargePicture() throws Exception {
		// Both math topics share the knowledge point "勾股定理", which gives the similar count of 2
		// awaited below.
		CreateTopicInfo first = TopicTestSupport.seedTopic(user, "math", "k-first", "勾股定理");
		CreateTopicInfo second = TopicTestSupport.seedTopic(user, "math", "k-second", "勾股定理");
		// Seeded under another subject, so it must not become a page of the math viewer.
		TopicTestSupport.seedTopic(user, "english", "k-english", "时态");
		// Puts k-first's picture in the local cache, so the large preview shows it without a
		// download.
		TopicTestSupport.cachePicture("k-first");

		TopicViewActivityNew viewer = TopicTestSupport.openViewer(math, second);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.myviewpager);
		// Only the two math topics are paged; the english one is left out.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("k-second", viewer.getCurrentTopic().mTopUrlKey);
		assertEquals("数学", ((TextView) viewer.findViewById(R.id.txt_title)).getText().toString());
		// The detail of the opened topic arrives: both topics share a knowledge point.
		assertTrue(idleUntil(() -> viewer.getCurrentTopic().similarTopicCount == 2));

		// The viewer opened on the second-seeded topic, which sits at index 0, so the first-seeded
		// topic is on page 1.
		assertEquals(0, pager.getCurrentItem()); // newest first
		// Passing false skips the scroll animation, so the page changes at once.
		pager.setCurrentItem(1, false);
		assertTrue(idleUntil(() -> currentPage(viewer) != null));
		View page = currentPage(viewer);
		assertEquals("k-first", viewer.getCurrentTopic().mTopUrlKey);
		ImageView picture = (ImageView) page.findViewById(R.id.topic_view);
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();

		// The tap on the picture starts the preview with the topic's url key as "image_url".
		Intent preview = shadowOf(viewer).getNextStartedActivity();
		assertEquals(LargeImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("k-first", preview.getStringExtra("image_url"));
		// Building the preview from the viewer's own intent makes it read the same extras the
		// viewer sent.
		LargeImagePreviewActivity large = Robolectric.buildActivity(LargeImagePreviewActivity.class, preview).setup().get();
		assertNotNull(((ImageView) large.findViewById(R.id.touch_imageview)).getDrawable());
		// A long press on the picture brings up the bottom menu that holds the save action.
		large.findViewById(R.id.touch_imageview).performLongClick();
		assertEquals(View.VISIBLE, large.findViewById(R.id.rl_bottom_menu).getVisibility());
		// listFiles returns null when the folder does not exist yet; the removal below treats that
		// as an empty folder.
		File[] before = new File(Event.LOCAL_PICTURE_DIR).listFiles();
		click(large, R.id.tv_save_picture);

		// Event's folders are fixed per run, so earlier tests' pictures may lie there too.
		List<File> saved = new ArrayList<File>(Arrays.asList(new File(Event.LOCAL_PICTURE_DIR).listFiles()));
		// Taking out the files that were already there leaves only the file this click wrote.
		saved.removeAll(Arrays.asList(before == null ? new File[0] : before));
		assertEquals(1, saved.size());
		// The saved file's name starts with "cth_", and the file holds data.
		assertTrue(saved.get(0).getName().startsWith("cth_") && saved.get(0).length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已经保存到!"));
		// Saving hides the menu again.
		assertEquals(View.GONE, large.findViewById(R.id.rl_bottom_menu).getVisibility());
	}

	@Test
	public void withNoLocalTopicsTheSubjectIsDownloaded() throws Exception {
		// The topic is seeded and its local copy is then deleted, so only the backend still has
		// it, as the later lookup shows.
		CreateTopicInfo onServer = TopicTestSupport.seedTopic(user, "math", "k-server", "勾股定理");
		com.pridevio.activity.ClientApplication app = com.pridevio.activity.ClientApplication.getInstance();
		app.getDataManager().deleteTopic(app, onServer, false);

		// With no topic given, the viewer has nothing local to show for math and has to fetch the
		// subject.
		TopicViewActivityNew viewer = TopicTestSupport.openViewer(math, null);

		ViewPager pager = (ViewPager) viewer.findViewById(R.id.myviewpager);
		assertEquals(1, pager.getAdapter().getCount());
		// The download stores the topic locally again.
		assertNotNull(app.getDataManager().findTopicByUrlKey(app, "k-server"));

		// Its large picture comes from the server and saves.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A green PNG is placed in the backend's files under the picture's cache file name, so the
		// preview has to fetch it from the server.
		TopicTestSupport.picture(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, png);
		TopicTestSupport.backend().files.put(ImageCache.getFileName("k-server"), png.toByteArray());
		currentPage(viewer).findViewById(R.id.topic_view).performClick();
		LargeImagePreviewActivity large = Robolectric.buildActivity(LargeImagePreviewActivity.class,
				shadowOf(viewer).getNextStartedActivity()).setup().get();
		// The picture arrives later, so the test waits until the preview has a drawable before
		// saving.
		assertTrue(idleUntil(() -> ((ImageView) large.findViewById(R.id.touch_imageview)).getDrawable() != null));
		click(large, R.id.tv_save_picture);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已经保存到!"));
	}

	@Test
	public void closingTheViewerClearsLooseFilesButKeepsTheTopicCache() throws Exception {
		CreateTopicInfo topic = TopicTestSupport.seedTopic(user, "math", "k-kept", "勾股定理");
		// The cached picture must outlive the viewer, while the loose temp.jpg written next to it
		// must not.
		TopicTestSupport.cachePicture("k-kept");
		TopicTestSupport.writePicture(Event.ROOT_DIR + "temp.jpg");
		File cached = new File(Event.TOPIC_INFO_CACHE_DIR + com.pridevio.utils.ImageCache.getFileName("k-kept"));
		// Confirms the cache file exists before the viewer runs, so the check after destroy means
		// something.
		assertTrue(cached.isFile());

		// setup followed by destroy runs the viewer through its whole lifecycle, with no
		// interaction in between.
		Robolectric.buildActivity(TopicViewActivityNew.class, new Intent().putExtra("subjectInfo", math)
				.putExtra("topicInfo", topic)).setup().destroy();

		assertTrue(cached.isFile());
		// Closing the viewer removed temp.jpg from ROOT_DIR.
		assertTrue(!new File(Event.ROOT_DIR + "temp.jpg").exists());
	}
}
