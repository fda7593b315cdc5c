package com.pridevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.view.CustomAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: sizes, subject codes and names, input checks, the
 * confirm dialog, key suffixes, file uploads and saving the user's subject list.
 */
public class CommonUtils {

	/** Display density of the device: 1.0 at 160 dpi. */
	public static float density = Resources.getSystem().getDisplayMetrics().density;

	/** Subject codes (the subjectType of topics and subjects) and their names. */
	private static final String[][] SUBJECTS = {
		{"chinese", "语文"}, {"math", "数学"}, {"english", "英语"}, {"physics", "物理"},
		{"chemistry", "化学"}, {"biology", "生物"}, {"politics", "政治"}, {"history", "历史"},
		{"geography", "地理"}, {"eng", "英语"}
	};

	/** The code that stands for every subject. */
	private static final String ALL_SUBJECTS = "all";

	/** Mainland mobile numbers: 11 digits starting with 13-19. */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	/** Width in dp of the design that scaleSize sizes are given for. */
	private static final float DESIGN_WIDTH_DP = 360f;

	private static long lastSuffix;

	public static int dip2px(int dip) {
		return (int) (dip * density + 0.5f);
	}

	/**
	 * A size given for a 360dp-wide screen, in pixels scaled to this screen's short side.
	 */
	public static int scaleSize(int size) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		return Math.round(size * shortSide / DESIGN_WIDTH_DP);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The name of a subject code, e.g. "math" → "数学". An unknown code is returned as it is,
	 * null as "".
	 */
	public static String getSubjectName(String subjectType) {
		if (subjectType == null) {
			return "";
		}
		for (String[] subject : SUBJECTS) {
			if (subject[0].equals(subjectType)) {
				return subject[1];
			}
		}
		return subjectType;
	}

	/**
	 * The code of a subject given by name or code: "数学" and "math" both give "math". An empty
	 * subject, "全部" or "all" gives "all"; anything else is returned as it is.
	 */
	public static String getSubjectCode(String subject) {
		if (isBlank(subject) || "全部".equals(subject) || ALL_SUBJECTS.equalsIgnoreCase(subject)) {
			return ALL_SUBJECTS;
		}
		for (String[] entry : SUBJECTS) {
			if (entry[1].equals(subject) || entry[0].equals(subject)) {
				return entry[0];
			}
		}
		return subject;
	}

	/**
	 * A suffix that makes a file key unique, appended to the pupil id: the current time in
	 * milliseconds, moved on by one when called twice in the same millisecond. Digits only.
	 */
	public static synchronized String getUniqueSuffix() {
		long now = System.currentTimeMillis();
		if (now <= lastSuffix) {
			now = lastSuffix + 1;
		}
		lastSuffix = now;
		return String.valueOf(now);
	}

	public static boolean isPhoneNumber(String phone) {
		return phone != null && PHONE_PATTERN.matcher(phone.trim()).matches();
	}

	/**
	 * A dialog with a title, a message and the buttons 确定 (ok) and 取消 (cancel).
	 */
	public static CustomAlertDialog createConfirmDialog(Context context, CharSequence title, CharSequence message,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		return new CustomAlertDialog.AlertBuilder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", ok)
				.setNegativeButton("取消", cancel)
				.build();
	}

	/**
	 * Sets up the screen's title bar: shows the back button (R.id.btn_back), the title
	 * (R.id.txt_title) unless it is null, and the right-hand button (R.id.btn_common) with the text
	 * unless it is 0; the buttons' clicks go to the listener. Returns the right-hand button.
	 */
	public static TextView initTitleBar(Activity activity, View.OnClickListener listener, CharSequence title,
			int buttonText) {
		View backButton = activity.findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(listener);
		if (title != null) {
			TextView titleView = (TextView) activity.findViewById(R.id.txt_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		TextView button = (TextView) activity.findViewById(R.id.btn_common);
		if (buttonText != 0) {
			button.setText(buttonText);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(listener);
		}
		return button;
	}

	/**
	 * Whether the list holds a subject with the same subjectType (or, when the type is not set,
	 * the same name). A null list holds nothing.
	 */
	public static boolean isSubjectExists(List<SubjectInfo> subjects, SubjectInfo subject) {
		if (subjects == null || subject == null) {
			return false;
		}
		for (SubjectInfo item : subjects) {
			if (item == null) {
				continue;
			}
			if (subject.subjectType != null) {
				if (subject.subjectType.equals(item.subjectType)) {
					return true;
				}
			} else if (subject.subjectName != null && subject.subjectName.equals(item.subjectName)) {
				return true;
			}
		}
		return false;
	}

	/** Null or no characters. */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/** Null, or nothing but white space. */
	public static boolean isBlank(CharSequence text) {
		return text == null || text.toString().trim().length() == 0;
	}

	/**
	 * Marks a field (or its container) as wrong: the view shakes sideways and an input takes the
	 * focus.
	 */
	public static void showError(Context context, View view) {
		if (view == null) {
			return;
		}
		float distance = 8 * context.getResources().getDisplayMetrics().density;
		TranslateAnimation shake = new TranslateAnimation(0, distance, 0, 0);
		shake.setInterpolator(new CycleInterpolator(3));
		shake.setDuration(500);
		view.startAnimation(shake);
		if (view.isFocusable()) {
			view.requestFocus();
		}
	}

	/**
	 * Uploads a local file as a multipart/form-data POST and returns the HTTP status (200 on
	 * success), or -1 when the file is missing or the connection fails. Parts: "file" (the file,
	 * under its own name, which is ImageCache.getFileName of its key), "userId" (the pupil id,
	 * when a user is given), "key" (when given) and "isTopic" ("true" for a topic's question
	 * image). Blocks; run it off the main thread.
	 */
	public static int uploadFile(File file, String url, String key, boolean isTopic, UserInfo user) {
		if (file == null || !file.isFile()) {
			Logger.debug("uploadFile: no such file " + file);
			return -1;
		}
		String boundary = "----cuotiben" + System.currentTimeMillis();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			try {
				if (user != null) {
					writeField(out, boundary, "userId", String.valueOf(user.pupilId));
				}
				if (key != null) {
					writeField(out, boundary, "key", key);
				}
				writeField(out, boundary, "isTopic", String.valueOf(isTopic));
				write(out, "--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				write(out, "\r\n--" + boundary + "--\r\n");
			} finally {
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream reply = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (reply != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try {
					copy(reply, body);
				} finally {
					reply.close();
				}
				Logger.debug("uploadFile " + file.getName() + ": " + status + " " + body.toString("UTF-8"));
			}
			return status;
		} catch (IOException e) {
			Logger.debug("uploadFile " + file.getName() + " failed: " + e);
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void writeField(OutputStream out, String boundary, String name, String value) throws IOException {
		write(out, "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ value + "\r\n");
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[Event.BUFFER_SIZE];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	/** Stores the user's subject list in the session store. */
	public static void saveSubjects(List<SubjectInfo> subjects, UserInfo user) {
		SubjectManager.getInstance().saveSubjects(subjects, user);
	}

	/**
	 * The distribution channel from the manifest meta-data CTH_CHANNEL, or "" when there is none.
	 */
	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(Event.CTH_CHANNEL_KEY) != null) {
				return String.valueOf(info.metaData.get(Event.CTH_CHANNEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.debug("getChannelId: " + e);
		}
		return "";
	}

	/** Whether the app's storage folder exists, or can be made, and can be written. */
	public static boolean isStorageAvailable() {
		File root = new File(BitmapUtils.getStorageRoot());
		return (root.isDirectory() || root.mkdirs()) && root.canWrite();
	}
}
