/*
 * Stand-in replacement of the app's backend ("LoginServer") for tests and the start: a small HTTP
 * server on 127.0.0.1 that keeps its state in memory and answers the app's requests.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server and its routing. Routes are kept in three maps: appServlet {@code dataType}s (form
 * field {@code params} holding JSON), px.json {@code dataType}s (flat form fields) and paths (the
 * .json URLs; a key ending in "/" matches every path below it). appServlet routes need a valid
 * {@code auth} query parameter unless their dataType is registered as open. A handler returns a
 * JSONObject/JSONArray/String/byte[] as the reply body, or null for an empty body.
 */
public class Backend {

	/** Answers one call. */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** A handler's reply for a missing thing: status 404. */
	public static final Object NOT_FOUND = new Object();

	/** System property the app's ServerConfig reads its hosts from. */
	public static final String HOST_PROPERTY = "cuotiben.host";

	private static Backend instance;

	private final HttpServer server;
	private final Store store = new Store();
	private final Map<String, Handler> appServlet = new HashMap<String, Handler>();
	private final Set<String> openDataTypes = new HashSet<String>();
	private final Map<String, Handler> px = new HashMap<String, Handler>();
	private final Map<String, Handler> paths = new HashMap<String, Handler>();

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::serve);
		path("/LoginServer/appServlet", c -> dispatch(c, appServlet, c.str("dataType")));
		path("/LoginServer/px.json", c -> dispatch(c, px, c.str("dataType")));
		AccountRoutes.install(this);
		PupilRoutes.install(this);
		TopicRoutes.install(this);
		SocialRoutes.install(this);
		ClassRoutes.install(this);
		ContentRoutes.install(this);
		ContactScreenRoutes.install(this);
		server.start();
	}

	/** Starts the server once per JVM on a free port, sets {@link #HOST_PROPERTY}; returns the port. */
	public static int start() {
		return start(0);
	}

	/** As {@link #start()}, on the given port (0 = any free port) if not started yet. */
	public static synchronized int start(int port) {
		if (instance == null) {
			try {
				instance = new Backend(port);
			} catch (IOException e) {
				throw new IllegalStateException("backend did not start", e);
			}
			System.setProperty(HOST_PROPERTY, "127.0.0.1:" + instance.port());
		}
		return instance.port();
	}

	/** The running instance (started on first use). */
	public static Backend get() {
		start();
		return instance;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:port" + path. */
	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	public Store store() {
		return store;
	}

	/** Clears all users, sessions and codes (seed files stay loaded). */
	public void reset() {
		synchronized (store) {
			store.reset();
		}
	}

	/** Adds an appServlet dataType; open ones need no auth. */
	public void app(String dataType, boolean open, Handler handler) {
		appServlet.put(dataType, handler);
		if (open) {
			openDataTypes.add(dataType);
		}
	}

	/** Adds a px.json dataType. */
	public void px(String dataType, Handler handler) {
		px.put(dataType, handler);
	}

	/** Adds a path; a path ending in "/" also takes everything below it. */
	public void path(String path, Handler handler) {
		paths.put(path, handler);
	}

	/** {"flag":0} plus the given key/value pairs. */
	public static JSONObject ok(Object... keyValues) {
		JSONObject o = Json.obj(keyValues);
		Json.put(o, "flag", 0);
		return o;
	}

	/** {"flag":1,"msg":msg} plus the given key/value pairs. */
	public static JSONObject fail(String msg, Object... keyValues) {
		JSONObject o = Json.obj(keyValues);
		Json.put(o, "flag", 1);
		Json.put(o, "msg", msg);
		return o;
	}

	private Object dispatch(Call c, Map<String, Handler> routes, String dataType) throws Exception {
		Handler h = routes.get(dataType);
		if (h == null) {
			return fail("UNKNOWN_DATATYPE " + dataType);
		}
		if (routes == appServlet && !openDataTypes.contains(dataType)) {
			c.user = store.userByAuth(c.query.get("auth"));
			if (c.user == null) {
				return fail("NO_AUTH");
			}
		}
		return h.handle(c);
	}

	private Handler route(String path) {
		Handler h = paths.get(path);
		String best = null;
		if (h == null) {
			for (String p : paths.keySet()) {
				if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) {
					best = p;
				}
			}
			h = best == null ? null : paths.get(best);
		}
		return h;
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		Object reply;
		try {
			Call call = new Call(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders(), readAll(ex.getRequestBody()));
			Handler h = route(call.path);
			if (h == null) {
				status = 404;
				reply = "no route " + call.path;
			} else {
				synchronized (store) {
					reply = h.handle(call);
				}
				if (reply == NOT_FOUND) {
					status = 404;
					reply = "not found " + call.path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e);
		}
		byte[] out;
		String type = "application/json; charset=UTF-8";
		if (reply instanceof byte[]) {
			out = (byte[]) reply;
			type = "application/octet-stream";
		} else {
			out = (reply == null ? "" : reply.toString()).getBytes("UTF-8");
			if (!(reply instanceof JSONObject || reply instanceof JSONArray)) {
				type = "text/plain; charset=UTF-8";
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	/** Runs the backend until killed; args: [port]. */
	public static void main(String[] args) throws InterruptedException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
