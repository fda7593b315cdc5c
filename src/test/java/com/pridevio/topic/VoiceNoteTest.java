/*
 * Records voice notes by holding the record button, on a stored topic in the viewer and on a new
 * topic in the create-answer screen, then plays them back. Robolectric's media shadows take the
 * place of the hardware: setUp collects every MediaPlayer created and gives every source a 3000 ms
 * length. The recorder's output path is read through reflection from the activity's private
 * voiceRecorder field. A hold is a real sleep plus idling of the main looper. A shadow whose
 * setAudioSource throws covers a microphone that cannot be opened.
 */
package com.pridevio.topic;

import static com.pridevio.topic.TopicTestSupport.currentPage;
import static com.pridevio.topic.TopicTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.telbevio.cuotibenexam.ui.CreateSelfExamAnswerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Recording a voice note on a topic and playing it back. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteTest {

	/**
	 * The pupil who owns the seeded topics.
	 */
	private UserInfo user;
	/**
	 * Every player created during a test, in order of creation; playing() searches this list.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		user = TopicTestSupport.login("xiaofang");
		// Keeping every new player lets a test find the one the app started without reaching into
		// the app.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Every data source reports a 3000 ms length and no preparation delay, so playback can
		// start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/**
	 * Touches at (1,1) inside the view and then drains the main looper, so work posted by the
	 * touch has run before the next step.
	 */
	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the button for two seconds; returns where the recorder wrote. */
	private static String holdToRecord(View button, Object host, String recorderField) throws Exception {
		// The recorder object is read only after the press, when recording has started and its
		// output path is set.
		touch(button, MotionEvent.ACTION_DOWN);
		Object voiceRecorder = field(host, recorderField);
		MediaRecorder recorder = (MediaRecorder) field(voiceRecorder, "recorder");
		String written = shadowOf(recorder).getOutputPath();
		// More than a second of real time passes, so the recorded length is at least 1 second,
		// which the tests assert.
		Thread.sleep(1100); // the hold is timed with the wall clock
		// Advancing the looper clock by two seconds runs callbacks that were posted with a delay
		// during the hold.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(button, MotionEvent.ACTION_UP);
		return written;
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's exact class, so a field inherited from a
		// superclass throws NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The player that played last (the one started). */
	private MediaPlayer playing() {
		// Returns the first player found in the STARTED state, or null when none has started.
		for (MediaPlayer player : players) {
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
				return player;
			}
		}
		return null;
	}

	@Test
	public void voiceNoteRecordedOnATopicPlaysFromWhereItWasWritten() throws Exception {
		CreateTopicInfo topic = TopicTestSupport.seedTopic(user, "math", "k-voice", "勾股定理");
		TopicViewActivityNew viewer = TopicTestSupport.openViewer(new SubjectInfo("math", "数学"), topic);
		View page = currentPage(viewer);
		// Tapping the voice icon reveals the record button that the hold presses.
		page.findViewById(R.id.iv_update_voice).performClick();
		View recordButton = page.findViewById(R.id.btn_update_rcd);
		assertEquals(View.VISIBLE, recordButton.getVisibility());

		String written = holdToRecord(recordButton, viewer, "voiceRecorder");

		CreateTopicInfo recorded = viewer.getCurrentTopic();
		// mVoiceMsgUrl is relative to TOPIC_INFO_CACHE_DIR; joined to that folder it equals the
		// path the recorder wrote.
		assertEquals(Event.TOPIC_INFO_CACHE_DIR + recorded.mVoiceMsgUrl, written);
		assertTrue(recorded.mVoiceMsgUrl.endsWith(".amr"));
		// The length is stored as a string of whole seconds.
		assertTrue(Integer.parseInt(recorded.mVoiceMsgTime) >= 1);
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_new_voice_content).getVisibility());
		// The label is the seconds followed by a double quote; for example, 2 gives 2".
		assertEquals(recorded.mVoiceMsgTime + "\"", ((TextView) page.findViewById(R.id.tv_new_time)).getText().toString());

		// Tapping the note must start a player whose source is the file that was just recorded.
		page.findViewById(R.id.tv_new_voice_content).performClick();
		MediaPlayer player = playing();
		assertEquals(DataSource.toDataSource(written), shadowOf(player).getDataSource());
	}

	@Test
	public void aRecordingOnANewTopicGetsABarAsLongAsItLasts() throws Exception {
		// The create screen starts with no topic; a topic row appears only after the picture
		// result below.
		Intent start = new Intent(ClientApplication.getInstance(), CreateSelfExamAnswerActivity.class)
				.putExtra("key_subject_info", new SubjectInfo("math", "数学"));
		CreateSelfExamAnswerActivity create = Robolectric.buildActivity(CreateSelfExamAnswerActivity.class, start)
				.setup().get();
		// The picture is written where the create screen reads it, and then the activity it
		// started is answered with RESULT_OK, after which row 0 exists.
		TopicTestSupport.writePicture(Event.ROOT_DIR + "temp_croped_mosaic.jpg");
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
				android.app.Activity.RESULT_OK, null);
		ListView list = (ListView) create.findViewById(R.id.create_topic_list);
		// The pop-up icon on row 0 reveals that row's record button.
		row(list, 0).findViewById(R.id.ivPopUp).performClick();

		String written = holdToRecord(row(list, 0).findViewById(R.id.btn_rcd), create, "voiceRecorder");

		View bar = row(list, 0).findViewById(R.id.tv_voice_content);
		assertEquals(View.VISIBLE, bar.getVisibility());
		int seconds = Integer.parseInt(create.getCurrentTopic().mVoiceMsgTime);
		int screenWidth = create.getWindowManager().getDefaultDisplay().getWidth();
		assertTrue(seconds >= 1);
		// Integer arithmetic; for example, 2 seconds on a 480 px wide screen gives 2 * 480 / 60 =
		// 16 px.
		assertEquals(seconds * screenWidth / 60, ((TextView) bar).getMaxWidth()); // a minute spans the screen
		// A recording on a new topic goes to TEMP_DIR rather than the topic cache folder.
		assertTrue(written.startsWith(Event.TEMP_DIR));
		bar.performClick();
		assertEquals(DataSource.toDataSource(written), shadowOf(playing()).getDataSource());
	}

	/** A microphone that cannot be had, as without the permission to record. */
	@Implements(MediaRecorder.class)
	public static class UnavailableMicrophone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void setAudioSource(int source) {
			// Every attempt to choose the audio source fails, as the real call does when the
			// microphone cannot be opened.
			throw new RuntimeException("setAudioSource failed.");
		}
	}

	@Test
	@Config(shadows = UnavailableMicrophone.class)
	public void aHoldThatRecordedNothingAttachesNoVoiceNote() throws Exception {
		CreateTopicInfo topic = TopicTestSupport.seedTopic(user, "math", "k-mute", "勾股定理");
		TopicViewActivityNew viewer = TopicTestSupport.openViewer(new SubjectInfo("math", "数学"), topic);
		View page = currentPage(viewer);
		page.findViewById(R.id.iv_update_voice).performClick();
		View recordButton = page.findViewById(R.id.btn_update_rcd);

		// The looper is not advanced through the hold here; the recording has already failed at
		// the press.
		touch(recordButton, MotionEvent.ACTION_DOWN);
		Thread.sleep(1100);
		touch(recordButton, MotionEvent.ACTION_UP);

		// The topic gets no voice path, and the record button stays visible so the pupil can try
		// again.
		assertEquals("", viewer.getCurrentTopic().mVoiceMsgUrl);
		assertEquals(View.VISIBLE, recordButton.getVisibility());
	}
}
