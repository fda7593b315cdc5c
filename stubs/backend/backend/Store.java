/*
 * Stand-in replacement of the app's backend for tests and the start: the in-memory state (users,
 * sessions, SMS codes) and the read-only seed files.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/** State of the backend; guarded by the Backend (each call runs synchronized on the store). */
public class Store {

	/** Lifetime of an SMS verify code. */
	public static final long CODE_MILLIS = 5 * 60 * 1000L;

	private final SecureRandom random = new SecureRandom();
	private final Map<String, JSONArray> seeds = new HashMap<String, JSONArray>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private int nextId;
	private final List<Runnable> resetHooks = new ArrayList<Runnable>();

	Store() {
		reset();
	}

	synchronized void reset() {
		users.clear();
		sessions.clear();
		codes.clear();
		nextId = 1;
		for (Runnable hook : resetHooks) {
			hook.run();
		}
	}

	/** Runs the hook on every reset; the route files clear their own state with it. */
	public synchronized void onReset(Runnable hook) {
		resetHooks.add(hook);
	}

	// ---- users ----

	public synchronized User addUser(int userType, String username, String password, String phone) {
		User u = new User(nextId++, userType, username, password);
		u.phone = phone == null ? "" : phone;
		users.put(u.id, u);
		return u;
	}

	public User addPupil(String username, String password, String phone, String grade) {
		User u = addUser(User.PUPIL, username, password, phone);
		u.grade = grade == null ? "" : grade;
		return u;
	}

	public User addParent(String username, String password, String phone) {
		return addUser(User.PARENT, username, password, phone);
	}

	/** Binds a parent and a child to each other. */
	public synchronized void link(User parent, User child) {
		parent.linkedId = child.id;
		child.linkedId = parent.id;
	}

	public synchronized User user(int id) {
		return users.get(id);
	}

	public synchronized User byName(String username) {
		for (User u : users.values()) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byPhone(String phone) {
		for (User u : users.values()) {
			if (!phone.isEmpty() && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	// ---- sessions ----

	/** Hands out a new auth token for the user (earlier ones stay valid). */
	public synchronized String login(User u) {
		String token = randomHex(16);
		sessions.put(token, u.id);
		return token;
	}

	public synchronized User userByAuth(String auth) {
		Integer id = auth == null ? null : sessions.get(auth);
		return id == null ? null : users.get(id);
	}

	// ---- SMS verify codes ----

	/** Issues a 6-digit code for the phone, valid for {@link #CODE_MILLIS}; returns it. */
	public synchronized String issueCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis() + CODE_MILLIS)});
		return code;
	}

	/** 0 when the code matches (it is used up), 5 when it expired, 6 when wrong or never issued. */
	public synchronized int checkCode(String phone, String code) {
		String[] c = codes.get(phone);
		if (c == null || !c[0].equals(code)) {
			return 6;
		}
		codes.remove(phone);
		return Long.parseLong(c[1]) < System.currentTimeMillis() ? 5 : 0;
	}

	public String randomHex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	// ---- seed files ----

	/** The placeholder picture of that name in the seed folder (those its records name), or null. */
	public byte[] seedPicture(String name) {
		Path file = Paths.get(System.getProperty("cuotiben.seed", "stubs/backend/seed"), name);
		try {
			return name.endsWith(".jpg") && !name.contains("/") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** The JSON array in seed/&lt;name&gt;.json (dir: property cuotiben.seed, default stubs/backend/seed). */
	public synchronized JSONArray seed(String name) {
		JSONArray a = seeds.get(name);
		if (a == null) {
			String dir = System.getProperty("cuotiben.seed", "stubs/backend/seed");
			try {
				a = Json.parseArray(new String(Files.readAllBytes(Paths.get(dir, name + ".json")), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException("seed file " + name + " not found in " + dir, e);
			}
			seeds.put(name, a);
		}
		return a;
	}
}
