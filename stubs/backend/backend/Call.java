/*
 * Stand-in replacement of the app's backend for tests and the start: one incoming request with its
 * query, form fields and (for appServlet) the JSON "params".
 */
package backend;

import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Parsed request. {@link #str} looks in params, then form, then query. */
public class Call {

	public final String method;
	/** Decoded path, e.g. "/LoginServer/appServlet". */
	public final String path;
	public final Map<String, String> query;
	public final Map<String, String> form;
	public final Headers headers;
	public final byte[] body;
	/** The appServlet "params" JSON, or null. */
	public final JSONObject params;
	/** The user of a valid auth (appServlet routes that need it). */
	public User user;

	Call(String method, URI uri, Headers headers, byte[] body) throws UnsupportedEncodingException {
		this.method = method;
		this.path = uri.getPath();
		this.headers = headers;
		this.body = body;
		this.query = parseForm(uri.getRawQuery());
		String type = headers.getFirst("Content-Type");
		boolean isForm = type == null || type.startsWith("application/x-www-form-urlencoded");
		this.form = isForm ? parseForm(new String(body, StandardCharsets.UTF_8)) : new HashMap<String, String>();
		String p = form.containsKey("params") ? form.get("params") : query.get("params");
		this.params = p == null || p.isEmpty() ? null : Json.parse(p);
	}

	/** A field from params, form or query; "" when absent or JSON null. */
	public String str(String key) {
		if (params != null && params.has(key)) {
			return Json.str(params, key);
		}
		String v = form.containsKey(key) ? form.get(key) : query.get(key);
		return v == null ? "" : v;
	}

	public int num(String key, int def) {
		try {
			return Integer.parseInt(str(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The part of the path after the given prefix. */
	public String rest(String prefix) {
		return path.startsWith(prefix) ? path.substring(prefix.length()) : "";
	}

	static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return m;
	}
}
