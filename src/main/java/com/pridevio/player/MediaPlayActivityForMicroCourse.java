/*
 * Plays a micro course's video in a VideoView. Extras: "micro_infos" (the list of courses),
 * "curPosition" (the one to play), "course_id", "headUrlId" and "micNumber"; the previous and next
 * buttons move through the list.
 */
package com.pridevio.player;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.activity.BaseActivity;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * courses is the list copied from the intent, and position indexes into it. Only onCreate and the
 * previous and next buttons change position, and each change goes through play, which refreshes
 * the texts, the counter, the buttons and the video together.
 */
public class MediaPlayActivityForMicroCourse extends BaseActivity {

	private VideoView videoView;
	private TextView titleView;
	private TextView courseTitle;
	private TextView teacherName;
	private TextView description;
	private TextView positionText;
	private ImageView teacherHead;
	private View previousButton;
	private View nextButton;

	private List<MicroCourseInfo> courses = new ArrayList<MicroCourseInfo>();
	private int position;
	private int micNumber;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_play_for_micro_course_copy);
		List<MicroCourseInfo> list = (List<MicroCourseInfo>) getIntent().getSerializableExtra("micro_infos");
		if (list != null) {
			courses.addAll(list);
		}
		// When the caller gives no count, the list's size is used. play shows the larger of the
		// two, so 3 courses with micNumber 10 show "1/10" and never a total below the list size.
		micNumber = getIntent().getIntExtra("micNumber", courses.size());
		position = getIntent().getIntExtra("curPosition", -1);
		// Without a usable position the course is looked up by its id.
		if (position < 0 || position >= courses.size()) {
			int courseId = getIntent().getIntExtra("course_id", -1);
			position = 0;
			// There is no break, so when several courses share the id the last one wins. With no
			// match, position stays 0.
			for (int i = 0; i < courses.size(); i++) {
				if (courses.get(i).courseId == courseId) {
					position = i;
				}
			}
		}
		initViews();
		int headUrlId = getIntent().getIntExtra("headUrlId", -1);
		// Only a positive file id loads the teacher's picture. The default -1 leaves the view as
		// the layout sets it.
		if (headUrlId > 0) {
			ImageLoader.getInstance().displayImage(ServerConfig.fileDownloadUrl + "?file_id=" + headUrlId, teacherHead);
		}
		play();
	}

	@Override
	public void initViews() {
		// The title starts empty; play puts the course's subject name into txt_title.
		CommonUtils.initTitleBar(this, this, "", 0);
		titleView = (TextView) findViewById(R.id.txt_title);
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		courseTitle = (TextView) findViewById(R.id.tv_course_title);
		teacherName = (TextView) findViewById(R.id.tv_teacher_name);
		description = (TextView) findViewById(R.id.tv_course_description);
		positionText = (TextView) findViewById(R.id.tv_course_position);
		teacherHead = (ImageView) findViewById(R.id.iv_teacher_head);
		previousButton = findViewById(R.id.btn_previous);
		previousButton.setOnClickListener(this);
		nextButton = findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
	}

	/** Shows the course at position and starts its first video. */
	private void play() {
		// With an empty list, play only shows a toast. position 0 is then never used to index the
		// list, and the views keep their layout contents.
		if (courses.isEmpty()) {
			showToast(getString(R.string.toast_no_video));
			return;
		}
		MicroCourseInfo course = courses.get(position);
		titleView.setText(course.subjectName);
		courseTitle.setText(course.title);
		teacherName.setText(course.sendUserName);
		description.setText(course.description);
		positionText.setText((position + 1) + "/" + Math.max(micNumber, courses.size()));
		// The buttons are disabled at the ends of the list; with 3 courses at position 2, only
		// previous stays enabled. onClick checks the same bounds again before moving.
		previousButton.setEnabled(position > 0);
		nextButton.setEnabled(position < courses.size() - 1);

		String url = getVideoUrl(course);
		if (TextUtils.isEmpty(url)) {
			// Stops the previous course's video so that it does not keep playing under the new
			// course's texts.
			videoView.stopPlayback();
			showToast(getString(R.string.toast_no_video));
		} else {
			videoView.setVideoURI(Uri.parse(url));
			videoView.start();
		}
	}

	/**
	 * The first of the course's video paths when it is a full address, else the download address
	 * of its first video id; null when it has neither.
	 */
	static String getVideoUrl(MicroCourseInfo course) {
		String path = first(course.videoPaths);
		// Only http or https paths count as addresses. Anything else falls through to the ids, so
		// videoPaths "a.mp4,b.mp4" with videoIds "17,18" gives fileDownloadUrl + "?file_id=17".
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		String id = first(course.videoIds);
		return TextUtils.isEmpty(id) ? null : ServerConfig.fileDownloadUrl + "?file_id=" + id;
	}

	private static String first(String commaList) {
		// split always returns at least one element, so "" gives "", " x , y" gives "x", and a
		// null list is treated as empty.
		return commaList == null ? "" : commaList.split(",")[0].trim();
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void onResult(int status, ApiRequest request) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_previous:
			if (position > 0) {
				position--;
				play();
			}
			break;
		case R.id.btn_next:
			if (position < courses.size() - 1) {
				position++;
				play();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// videoView is assigned in initViews, which onCreate always calls, so it is set here and
		// in onDestroy.
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
