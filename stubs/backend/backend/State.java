/*
 * Stand-in replacement of the app's backend for tests and the start: the state the route files
 * add to the Store (topics, files, friends, classes, wishes, secrets, ...) and small helpers they
 * share. Cleared with the Store.
 */
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** All lists hold JSON records with an "id"; access is guarded by the Backend (one call at a time). */
public class State {

	public final List<JSONObject> topics = new ArrayList<JSONObject>();
	/** Subjects a user added: user id → [subjectType, subjectName] pairs. */
	public final Map<Integer, List<String[]>> addedSubjects = new HashMap<Integer, List<String[]>>();
	/** Uploaded files by name, and their names by file id. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final Map<Integer, String> fileNames = new HashMap<Integer, String>();
	/** Topics put on the help list: topic id → time added. */
	public final Map<Integer, Long> help = new LinkedHashMap<Integer, Long>();
	public final List<JSONObject> wishes = new ArrayList<JSONObject>();
	public final List<JSONObject> scans = new ArrayList<JSONObject>();
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();
	public final List<JSONObject> secrets = new ArrayList<JSONObject>();
	/** Friendships as "type:id|type:id", the smaller side first. */
	public final Set<String> friendships = new HashSet<String>();
	public final List<JSONObject> friendRequests = new ArrayList<JSONObject>();
	/** Pupils in each class, in joining order. */
	public final Map<Integer, List<Integer>> members = new HashMap<Integer, List<Integer>>();
	public final List<JSONObject> classMessages = new ArrayList<JSONObject>();
	/** Course ratings: course id → (pupil id → score). */
	public final Map<Integer, Map<Integer, Integer>> votes = new HashMap<Integer, Map<Integer, Integer>>();
	public final List<JSONObject> courseComments = new ArrayList<JSONObject>();
	/** Comments written through the app (the seeded ones stay in the seed). */
	public final List<JSONObject> newsComments = new ArrayList<JSONObject>();
	/** Likes: "news:id" or "comment:id" → user ids. */
	public final Map<String, Set<Integer>> likes = new HashMap<String, Set<Integer>>();
	/** Password resets allowed after step 2: username → phone. */
	public final Map<String, String> resetGrants = new HashMap<String, String>();
	private int nextId = 1;

	private static final Map<Store, State> STATES = new HashMap<Store, State>();

	/** The state that belongs to the store, cleared whenever the store is reset. */
	public static synchronized State of(final Store store) {
		State state = STATES.get(store);
		if (state == null) {
			state = new State();
			final State created = state;
			STATES.put(store, state);
			store.onReset(created::clear);
		}
		return state;
	}

	void clear() {
		topics.clear();
		wishes.clear();
		scans.clear();
		feedback.clear();
		secrets.clear();
		friendRequests.clear();
		classMessages.clear();
		courseComments.clear();
		newsComments.clear();
		addedSubjects.clear();
		files.clear();
		fileNames.clear();
		help.clear();
		friendships.clear();
		members.clear();
		votes.clear();
		likes.clear();
		resetGrants.clear();
		nextId = 1;
	}

	/** A new id, unique over all records of this state. */
	public int nextId() {
		return nextId++;
	}

	public static JSONObject byId(List<JSONObject> list, int id) {
		for (JSONObject o : list) {
			if (o.optInt("id", -1) == id) {
				return o;
			}
		}
		return null;
	}

	/** The objects of a seed (or any) array, as a list. */
	public static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	public static JSONArray array(List<JSONObject> list) {
		JSONArray a = new JSONArray();
		for (JSONObject o : list) {
			a.put(o);
		}
		return a;
	}

	/** Page pageNum (from 1; 0 counts as 1) of pageSize items; pageSize 0 or less gives all. */
	public static JSONArray page(List<JSONObject> list, int pageNum, int pageSize) {
		if (pageSize <= 0) {
			return array(list);
		}
		int from = (Math.max(pageNum, 1) - 1) * pageSize;
		return array(list.subList(Math.min(from, list.size()), Math.min(from + pageSize, list.size())));
	}

	/** Sorts newest first by the given time key. */
	public static void newestFirst(List<JSONObject> list, final String key) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong(key), a.optLong(key));
			}
		});
	}

	/** Start (ms) of the day that is daysAgo days before today. */
	public static long dayStart(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return c.getTimeInMillis();
	}

	/** A grade without its term: "五年级上学期" → "五年级". */
	public static String baseGrade(String grade) {
		if (grade == null) {
			return "";
		}
		int i = grade.indexOf('上');
		if (i < 0) {
			i = grade.indexOf('下');
		}
		return i < 0 ? grade : grade.substring(0, i);
	}

	/** The values of a comma list, trimmed, without empty ones. */
	public static List<String> split(String commaList) {
		List<String> values = new ArrayList<String>();
		if (commaList != null) {
			for (String v : commaList.split("[,，]")) {
				if (!v.trim().isEmpty()) {
					values.add(v.trim());
				}
			}
		}
		return values;
	}

	/** [{name, count}] of how often each value occurs, most frequent first, then by name. */
	public static JSONArray counts(List<String> values) {
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String v : values) {
			counts.put(v, counts.containsKey(v) ? counts.get(v) + 1 : 1);
		}
		List<String> names = new ArrayList<String>(counts.keySet());
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				int byCount = counts.get(b) - counts.get(a);
				return byCount != 0 ? byCount : a.compareTo(b);
			}
		});
		JSONArray a = new JSONArray();
		for (String name : names) {
			a.put(Json.obj("name", name, "count", counts.get(name)));
		}
		return a;
	}

	/** The IM account of a user (the one handed out by im/getToken, or its default). */
	public static String accid(User u) {
		return u.imAccid != null ? u.imAccid : (u.isPupil() ? "student_" : "parent_") + u.id;
	}

	/** The pupil list entry the friend requests read (pupilId, names, im{accid, userType}). */
	public static JSONObject pupilEntry(User u) {
		return Json.obj("pupilId", u.id, "pupilUsername", u.username, "pupilName", u.name,
				"pupilPhonenumber", u.phone, "pupilHeaderPic", u.headerPic, "gender", u.gender,
				"region", u.region, "school", u.school, "grade", u.grade, "alias", u.nickName,
				"im", Json.obj("accid", accid(u), "userType", "student", "userId", u.id));
	}

	public static boolean friends(State st, String a, String b) {
		return st.friendships.contains(pair(a, b));
	}

	/** Key of a friendship between two "type:id" sides. */
	public static String pair(String a, String b) {
		return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
	}
}
