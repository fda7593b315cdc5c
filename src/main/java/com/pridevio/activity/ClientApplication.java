package com.pridevio.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectManager;
import com.pridevio.data.DataManager;
import com.pridevio.request.ThreadPoolManager;
import com.pridevio.request.UploadDeviceTokenTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the DataManager, the stack of open screens and the push device token,
 * and sets up Universal Image Loader so that a downloadServlet picture already in the current
 * image directory is read from there instead of the network.
 */
public class ClientApplication extends Application {

	/** Push device token of this install, null until the push service gives one. */
	public static String deviceToken;

	private static ClientApplication instance;

	private DataManager dataManager;

	private final List<Activity> activities = new ArrayList<Activity>();

	/** Local directory looked at first for downloadServlet pictures; null for none. */
	private static volatile String imageDir;

	public static ClientApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new LocalFirstDownloader(this)).build();
		ImageLoader.getInstance().init(config);
	}

	public synchronized DataManager getDataManager() {
		if (dataManager == null) {
			dataManager = new DataManager(this);
		}
		return dataManager;
	}

	/** The DataManager, for a screen that works with it. */
	public DataManager bindDataManager(DataManager.ResponseCallback callback) {
		return getDataManager();
	}

	public static int getScreenWidth() {
		return instance.getResources().getDisplayMetrics().widthPixels;
	}

	/** Directory whose files stand for downloadServlet pictures of the same name. */
	public void setImageDir(String dir) {
		imageDir = dir;
	}

	// ---- screens ----

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishActivity(Activity activity) {
		activities.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/** Finishes every open screen except the given one (which may be null). */
	public void clearStack(Activity current) {
		List<Activity> others = new ArrayList<Activity>(activities);
		for (Activity activity : others) {
			if (activity != current) {
				finishActivity(activity);
			}
		}
	}

	// ---- session ----

	/** Closes every open screen and forgets the image directory. */
	public void reset() {
		clearStack(null);
		imageDir = null;
	}

	/** Ends the login session kept by SubjectManager. */
	public void clearSession(Context context) {
		SubjectManager.getInstance().clearSession();
	}

	/** Logs out: the session and the stored login are cleared and every screen is closed. */
	public void logout() {
		clearSession(this);
		getDataManager().clearLoginInfo(this);
		reset();
	}

	/** After a login: uploads the push device token, when there is one, for the new user. */
	public void onLoginComplete() {
		if (!TextUtils.isEmpty(deviceToken)) {
			ThreadPoolManager.getInstance().execute(new UploadDeviceTokenTask(this, deviceToken));
		}
	}

	/**
	 * Serves a downloadServlet URL from the image directory when the file is there.
	 */
	private static class LocalFirstDownloader extends BaseImageDownloader {

		LocalFirstDownloader(Context context) {
			super(context);
		}

		@Override
		public InputStream getStream(String imageUri, Object extra) throws IOException {
			String dir = imageDir;
			String prefix = ServerConfig.downloadUrlPrefix;
			if (dir != null && imageUri != null && imageUri.startsWith(prefix)) {
				File file = new File(dir, imageUri.substring(prefix.length()));
				if (file.isFile()) {
					return new FileInputStream(file);
				}
			}
			return super.getStream(imageUri, extra);
		}
	}
}
