package com.pridevio.topic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.BitmapUtils;
import com.pridevio.utils.ImageCache;
import com.pridevio.view.CustomAlertDialog;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.State;

/** Steps shared by the topic screen tests. */
class TopicTestSupport {

	/**
	 * Lets the main looper run until the condition holds or 30 s passed (a busy machine can be
	 * slow on the first request of a run); returns whether it holds.
	 */
	static boolean idleUntil(BooleanSupplier condition) {
		return TestSupport.idleUntil(condition, 30000);
	}

	private static int seeded;

	/** The backend's topics, files and help list. */
	static State backend() {
		return State.of(Backend.get().store());
	}

	/** A plain picture, as a camera would give. */
	static Bitmap picture(int color) {
		Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static void writePicture(String path) throws Exception {
		BitmapUtils.saveBitmap(path, picture(Color.rgb(200, 60, 40)));
	}

	/**
	 * A topic of the pupil as the app holds it after an upload: on the server (with its id) and
	 * stored locally, its picture in the topic cache.
	 */
	static CreateTopicInfo seedTopic(UserInfo user, String subject, String key, String knowledge) throws Exception {
		CreateTopicInfo topic = new CreateTopicInfo();
		topic.mTopUrlKey = key;
		topic.mSubjectType = subject;
		topic.mKnowledgePoint = knowledge;
		topic.mErrorNum = 1;
		topic.mCreateTime = System.currentTimeMillis() + seeded++; // a later seed is newer
		topic.mLastModify = topic.mCreateTime;
		JSONObject record = new JSONObject();
		record.put("topicurl", key);
		record.put("subjecttype", subject);
		record.put("knowledgepoint", knowledge);
		record.put("errornum", 1);
		record.put("userid", user.pupilId);
		record.put("createTime", topic.mCreateTime);
		synchronized (Backend.get().store()) {
			topic.id = backend().nextId();
			record.put("id", topic.id);
			backend().topics.add(record);
		}
		ClientApplication app = ClientApplication.getInstance();
		app.getDataManager().saveTopic(app, topic, false);
		return topic;
	}

	/** Logs a pupil in (backend and app). */
	static UserInfo login(String name) {
		TestSupport.startBackend();
		UserInfo user = TestSupport.loginPupil(name);
		final ClientApplication app = ClientApplication.getInstance();
		if (user == null) {
			idleUntil(() -> app.getDataManager().getUserInfo(app) != null);
			user = app.getDataManager().getUserInfo(app);
		}
		return user;
	}

	/** Saves the topic picture in the topic cache, as a saved or downloaded topic has it. */
	static void cachePicture(String key) {
		ImageCache cache = new ImageCache(ClientApplication.getInstance());
		cache.setCacheDir(Event.TOPIC_INFO_CACHE_DIR);
		cache.saveBitmap(key, picture(Color.rgb(40, 120, 200)));
	}

	/**
	 * Opens the topic viewer as CreateSelfExamAnswerActivity does (subject and topic) and waits
	 * for its pages.
	 */
	static TopicViewActivityNew openViewer(SubjectInfo subject, CreateTopicInfo topic) {
		Intent intent = new Intent(ClientApplication.getInstance(), TopicViewActivityNew.class)
				.putExtra("subjectInfo", subject).putExtra("topicInfo", topic);
		final TopicViewActivityNew viewer = Robolectric.buildActivity(TopicViewActivityNew.class, intent).setup().get();
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.myviewpager);
		idleUntil(() -> pager.getAdapter() != null);
		return viewer;
	}

	/**
	 * The topic viewer's page on screen (the last child showing the current topic, the one drawn
	 * on top); null while the pages are being built.
	 */
	static View currentPage(TopicViewActivityNew viewer) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.myviewpager);
		CreateTopicInfo topic;
		try {
			topic = viewer.getCurrentTopic();
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
		for (int i = pager.getChildCount() - 1; i >= 0; i--) {
			if (pager.getChildAt(i).getTag(R.id.tag_first) == topic) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The list's child at the position, after a layout pass. */
	static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The check box with this text under the view, or null. */
	static CheckBox checkBox(View view, String text) {
		if (view instanceof CheckBox && text.contentEquals(((CheckBox) view).getText())) {
			return (CheckBox) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CheckBox found = checkBox(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses the positive button of the confirm dialog shown last. */
	static void confirmDialog() {
		Dialog dialog = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof CustomAlertDialog) {
				dialog = shown;
			}
		}
		dialog.findViewById(R.id.alert_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device is connected through this network type (ConnectivityManager.TYPE_*). */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) ClientApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
