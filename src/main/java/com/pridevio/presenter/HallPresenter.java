/*
 * What a banner of the hall (HallActivity) or of the home page opens.
 */
package com.pridevio.presenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pridevio.activity.HallActivity;
import com.pridevio.activity.PublicClassDetailActivity;
import com.pridevio.activity.news.NewsContentActivity;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.model.response.BannerResponse;

import java.util.List;

/**
 * A banner's link is "news:<id>" (a news item), "class:<id>" (a public class) or a web address,
 * opened in the browser; an empty link opens nothing.
 */
public class HallPresenter {

	private final HallActivity activity;

	public HallPresenter(HallActivity activity) {
		this.activity = activity;
	}

	/** banners is null until the first banners arrived; then nothing opens. */
	public void onBannerClick(List<BannerResponse.Banner> banners, int index) {
		if (banners != null && index >= 0 && index < banners.size()) {
			openLink(activity, banners.get(index).link);
		}
	}

	public static void openLink(Context context, String link) {
		if (TextUtils.isEmpty(link)) {
			return;
		}
		Intent intent;
		if (link.startsWith("news:")) {
			intent = new Intent(context, NewsContentActivity.class);
			intent.putExtra(NewsContentActivity.EXTRA_NEWS_ID, parseId(link));
		} else if (link.startsWith("class:")) {
			PublicClassInfo info = new PublicClassInfo();
			info.classId = parseId(link);
			intent = new Intent(context, PublicClassDetailActivity.class);
			intent.putExtra("public_class_info", info);
			intent.putExtra("is_hide_bottom", false);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static int parseId(String link) {
		try {
			return Integer.parseInt(link.substring(link.indexOf(':') + 1).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
