/*
 * Plays a video kept on the backend (extra "videoId", a file id), such as a teacher's
 * introduction, full screen with the standard playback controls.
 */
package com.pridevio.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.pridevio.common.ServerConfig;
import com.pridevio.cuotiben.R;

/** Streams the file from ServerConfig.fileDownloadUrl; closes when there is nothing to play. */
public class MediaPlayActivity extends Activity {

	public static final String EXTRA_VIDEO_ID = "videoId";

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_play);
		String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
		if (TextUtils.isEmpty(videoId)) {
			Toast.makeText(this, "没有可播放的视频", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(MediaPlayActivity.this, "视频播放失败", Toast.LENGTH_SHORT).show();
				finish();
				return true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setVideoURI(Uri.parse(ServerConfig.fileDownloadUrl + "?file_id=" + videoId));
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}
}
