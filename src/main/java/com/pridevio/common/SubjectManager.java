package com.pridevio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one session and cache store of the app, kept in SharedPreferences: the login (username,
 * auth and account id), the identity and grade picked before registering, the subjects of each
 * user and of guests, the gift status, the IM account and token, the push token, the notification
 * switch, the first-launch flag and the selected subject. Parsed subjects and gift status are
 * also held in memory until refresh().
 */
public class SubjectManager {

	private static final String PREFS_NAME = "cuotiben_session";

	private static final String KEY_USERNAME = "username";
	private static final String KEY_AUTH = "auth";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_IDENTITY = "identity";
	private static final String KEY_GRADE = "grade";
	private static final String KEY_SUBJECTS = "subjects_";
	private static final String KEY_GUEST = "guest";
	private static final String KEY_GIFT_INFO = "gift_info";
	private static final String KEY_IM_ACCID = "im_accid";
	private static final String KEY_IM_TOKEN = "im_token";
	private static final String KEY_PUSH_TOKEN = "push_token_";
	private static final String KEY_NOTIFICATION = "notification_enabled";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_SELECTED_SUBJECT = "selected_subject";

	private static SubjectManager instance;

	/** Parsed subject lists by preference key; callers always get copies. */
	private final Map<String, List<SubjectInfo>> subjectCache = new HashMap<String, List<SubjectInfo>>();
	private GiftInfo giftCache;
	/** Run when the session of that username ends (logout or expired auth). */
	private final Map<String, Runnable> accountCallbacks = new HashMap<String, Runnable>();

	private SubjectManager() {
	}

	public static synchronized SubjectManager getInstance() {
		if (instance == null) {
			instance = new SubjectManager();
		}
		return instance;
	}

	/**
	 * Creates the store if needed and reads the stored session afresh.
	 */
	public static void initialize() {
		getInstance().refresh();
	}

	/**
	 * Drops the in-memory copies, so the next reads come from the stored preferences.
	 */
	public synchronized void refresh() {
		subjectCache.clear();
		giftCache = null;
	}

	/** The preferences are opened on use, so the store can exist before the application. */
	private SharedPreferences prefs() {
		return ClientApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// ---- login ----

	/**
	 * Records a login: the account's username and the auth the server gave it. The account id is
	 * taken from the user the login has just stored (parentId for a parent, else pupilId).
	 */
	public void saveLogin(String username, String auth) {
		int userId = -1;
		UserInfo user = ClientApplication.getInstance().getDataManager()
				.getUserInfo(ClientApplication.getInstance());
		if (user != null) {
			userId = user.userType == 2 ? user.parentId : user.pupilId;
		}
		prefs().edit().putString(KEY_USERNAME, username).putString(KEY_AUTH, auth)
				.putInt(KEY_USER_ID, userId).apply();
	}

	/** Auth of the current login, "" when nobody is logged in. */
	public String getAuth() {
		return prefs().getString(KEY_AUTH, "");
	}

	/** Id of the logged-in account, -1 when nobody is logged in. */
	public int getUserId() {
		return prefs().getInt(KEY_USER_ID, -1);
	}

	/** Username of the logged-in account, "" when nobody is logged in. */
	public String getUsername() {
		return prefs().getString(KEY_USERNAME, "");
	}

	/**
	 * Ends the session: the login, IM account and gift status are removed and the account
	 * callback of that username, if any, is run. Identity, grade, subjects and settings stay.
	 */
	public void clearSession() {
		String username = getUsername();
		prefs().edit().remove(KEY_USERNAME).remove(KEY_AUTH).remove(KEY_USER_ID)
				.remove(KEY_IM_ACCID).remove(KEY_IM_TOKEN).remove(KEY_GIFT_INFO).apply();
		Runnable callback;
		synchronized (this) {
			giftCache = null;
			callback = accountCallbacks.remove(username);
		}
		if (callback != null) {
			callback.run();
		}
	}

	/**
	 * Sets what runs when the session of this username ends; null removes it.
	 */
	public synchronized void setAccountCallback(String username, Runnable callback) {
		if (callback == null) {
			accountCallbacks.remove(username);
		} else {
			accountCallbacks.put(username, callback);
		}
	}

	/**
	 * The server refused the auth (NO_AUTH): the session and stored login are cleared, every
	 * screen is closed and the login screen is opened from the given one. Once that is done,
	 * further refusals (e.g. of requests still running) find nobody logged in and do nothing.
	 */
	public void handleFailure(Activity activity) {
		if (TextUtils.isEmpty(getAuth())
				&& ClientApplication.getInstance().getDataManager().getUserInfo(activity) == null) {
			return;
		}
		Toast.makeText(activity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
		activity.startActivity(new Intent(activity, LoginActivity.class));
		ClientApplication.getInstance().logout();
	}

	/** Stores the push token under the user key it was uploaded for. */
	public void saveToken(String userKey, String token) {
		prefs().edit().putString(KEY_PUSH_TOKEN + userKey, token).apply();
	}

	// ---- identity and grade picked before registering ----

	/** "father", "mother", "child", "toefl" or "ielts". */
	public void setIdentity(String identity) {
		prefs().edit().putString(KEY_IDENTITY, identity).apply();
	}

	public String getIdentity() {
		return prefs().getString(KEY_IDENTITY, "");
	}

	/** Grade name, e.g. "五年级". */
	public void setGrade(String grade) {
		prefs().edit().putString(KEY_GRADE, grade).apply();
	}

	public String getGrade() {
		return prefs().getString(KEY_GRADE, "");
	}

	// ---- subjects ----

	/**
	 * Stores the subject list of this user (by pupilId); a null user stores the guest list.
	 */
	public void saveSubjects(List<SubjectInfo> subjects, UserInfo user) {
		String key = subjectKey(user);
		JSONArray array = new JSONArray();
		try {
			if (subjects != null) {
				for (SubjectInfo info : subjects) {
					JSONObject item = new JSONObject();
					item.put("subjectType", info.subjectType);
					item.put("subjectName", info.subjectName);
					array.put(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		prefs().edit().putString(key, array.toString()).apply();
		synchronized (this) {
			subjectCache.remove(key);
		}
	}

	/**
	 * A new list of the current user's subjects (the guest list when nobody is logged in), or
	 * null while none are stored.
	 */
	public List<SubjectInfo> getSubjects() {
		UserInfo user = ClientApplication.getInstance().getDataManager()
				.getUserInfo(ClientApplication.getInstance());
		return readSubjects(subjectKey(user));
	}

	/** A new list of the guest subjects, or null while none are stored. */
	public List<SubjectInfo> getDefaultSubjects() {
		return readSubjects(subjectKey(null));
	}

	/** Remembers the subject a screen opened, for getSelectedSubjectIndex. */
	public void setSelectedSubject(String subjectType) {
		prefs().edit().putString(KEY_SELECTED_SUBJECT, subjectType).apply();
	}

	/** Position of the selected subject in getSubjects(), 0 when there is none. */
	public int getSelectedSubjectIndex() {
		String selected = prefs().getString(KEY_SELECTED_SUBJECT, null);
		List<SubjectInfo> subjects = getSubjects();
		if (selected != null && subjects != null) {
			for (int i = 0; i < subjects.size(); i++) {
				if (selected.equals(subjects.get(i).subjectType)) {
					return i;
				}
			}
		}
		return 0;
	}

	private String subjectKey(UserInfo user) {
		return KEY_SUBJECTS + (user == null ? KEY_GUEST : String.valueOf(user.pupilId));
	}

	private synchronized List<SubjectInfo> readSubjects(String key) {
		List<SubjectInfo> cached = subjectCache.get(key);
		if (cached == null) {
			String stored = prefs().getString(key, null);
			if (stored == null) {
				return null;
			}
			cached = new ArrayList<SubjectInfo>();
			try {
				JSONArray array = new JSONArray(stored);
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					cached.add(new SubjectInfo(item.optString("subjectType"), item.optString("subjectName")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			subjectCache.put(key, cached);
		}
		List<SubjectInfo> copy = new ArrayList<SubjectInfo>();
		for (SubjectInfo info : cached) {
			copy.add(new SubjectInfo(info.subjectType, info.subjectName));
		}
		return copy;
	}

	// ---- gift status ----

	/**
	 * Stores the gift status as sent by the requests: "id/pupilUsername/milk/juice/biscuit/
	 * chocolate/mysticalBox/coin/lastCheckTime/parentCheckTime/currentTime/continousDays".
	 */
	public void saveGiftInfo(String status) {
		prefs().edit().putString(KEY_GIFT_INFO, status).apply();
		synchronized (this) {
			giftCache = null;
		}
	}

	/** A new GiftInfo of the stored status, or null when none is stored or it is malformed. */
	public GiftInfo getGiftInfo() {
		GiftInfo parsed;
		synchronized (this) {
			if (giftCache == null) {
				giftCache = parseGiftInfo(prefs().getString(KEY_GIFT_INFO, null));
			}
			parsed = giftCache;
		}
		if (parsed == null) {
			return null;
		}
		GiftInfo copy = new GiftInfo();
		copy.id = parsed.id;
		copy.pupilUsername = parsed.pupilUsername;
		copy.milk = parsed.milk;
		copy.juice = parsed.juice;
		copy.biscuit = parsed.biscuit;
		copy.chocolate = parsed.chocolate;
		copy.mysticalBox = parsed.mysticalBox;
		copy.coin = parsed.coin;
		copy.lastCheckTime = parsed.lastCheckTime;
		copy.parentCheckTime = parsed.parentCheckTime;
		copy.currentTime = parsed.currentTime;
		copy.continousDays = parsed.continousDays;
		return copy;
	}

	private static GiftInfo parseGiftInfo(String status) {
		if (TextUtils.isEmpty(status)) {
			return null;
		}
		// -1 keeps a trailing empty field, e.g. an empty username.
		String[] fields = status.split("/", -1);
		if (fields.length != 12) {
			return null;
		}
		try {
			GiftInfo info = new GiftInfo();
			info.id = Integer.parseInt(fields[0]);
			info.pupilUsername = fields[1];
			info.milk = Integer.parseInt(fields[2]);
			info.juice = Integer.parseInt(fields[3]);
			info.biscuit = Integer.parseInt(fields[4]);
			info.chocolate = Integer.parseInt(fields[5]);
			info.mysticalBox = Integer.parseInt(fields[6]);
			info.coin = Integer.parseInt(fields[7]);
			info.lastCheckTime = Long.parseLong(fields[8]);
			info.parentCheckTime = Long.parseLong(fields[9]);
			info.currentTime = Long.parseLong(fields[10]);
			info.continousDays = Integer.parseInt(fields[11]);
			return info;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---- IM ----

	public void setImAccid(String accid) {
		prefs().edit().putString(KEY_IM_ACCID, accid).apply();
	}

	public void setImToken(String token) {
		prefs().edit().putString(KEY_IM_TOKEN, token).apply();
	}

	/** IM account (accid), "" when none. */
	public String getImAccount() {
		return prefs().getString(KEY_IM_ACCID, "");
	}

	/** IM token, "" when none. */
	public String getImToken() {
		return prefs().getString(KEY_IM_TOKEN, "");
	}

	/** Whether IM messages show notifications; on unless switched off. */
	public boolean isNotificationEnabled() {
		return prefs().getBoolean(KEY_NOTIFICATION, true);
	}

	/** Status-bar notification settings handed to the IM client after its login. */
	public StatusBarNotificationConfig getStatusBarNotificationConfig() {
		return new StatusBarNotificationConfig();
	}

	// ---- first launch ----

	/**
	 * True after installation until clearFirstLaunch() is called (entering the app from the guide).
	 */
	public boolean isFirstLaunch() {
		return prefs().getBoolean(KEY_FIRST_LAUNCH, true);
	}

	public void clearFirstLaunch() {
		prefs().edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
	}
}
