/*
 * Shows one secret that can be read: its cover, sender, text and times. Opened from
 * SecretActivity with the SecretInfo in Bundle "secret_info".
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.Event;
import com.pridevio.common.SecretInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SecretDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secret_detail_activity);
		initViews();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, getString(R.string.secret_title), 0);

		// Without a secret in the extras the screen closes at once, before any field is filled.
		SecretInfo secret = (SecretInfo) getIntent().getSerializableExtra("secret_info");
		if (secret == null) {
			finish();
			return;
		}
		// Minute precision in the device's default locale and time zone. showTime is read as
		// milliseconds since the epoch.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		((TextView) findViewById(R.id.secret_detail_from)).setText(
				getString(R.string.secret_people_format, secret.secretFrom, secret.secretTo));
		((TextView) findViewById(R.id.secret_detail_content)).setText(secret.secretContent);
		((TextView) findViewById(R.id.secret_detail_time)).setText(
				getString(R.string.secret_show_time_format, format.format(new Date(secret.showTime))));
		// The local copy is looked up in the secret cover folder. When loadImage reports no copy
		// and a cover URL exists, the image is downloaded into the same view; otherwise the view
		// stays as laid out.
		ImageView coverView = (ImageView) findViewById(R.id.secret_detail_cover);
		// The sender keeps a copy of the cover; anyone else downloads it.
		ImageCache covers = new ImageCache(this);
		covers.setCacheDir(Event.SECRET_INFO_CACHE_DIR);
		if (!covers.loadImage(secret.cover, coverView) && !TextUtils.isEmpty(secret.coverUrl)) {
			ImageLoader.getInstance().displayImage(secret.coverUrl, coverView);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void onResult(int event, ApiRequest request) {
	}
}
