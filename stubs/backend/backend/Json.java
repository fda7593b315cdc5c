/*
 * Stand-in replacement of the app's backend for tests and the start: small org.json helpers
 * without checked exceptions.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds and reads JSON; JSON null and absent keys read as "" or the default. */
public final class Json {

	private Json() {
	}

	/** An object from key, value, key, value, ...; null values are left out. */
	public static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			put(o, (String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	public static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
	}

	public static JSONObject parse(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad JSON: " + text, e);
		}
	}

	public static JSONArray parseArray(String text) {
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad JSON array", e);
		}
	}

	public static String str(JSONObject o, String key) {
		return o == null || o.isNull(key) ? "" : o.optString(key);
	}

	public static int num(JSONObject o, String key, int def) {
		return o == null || o.isNull(key) ? def : o.optInt(key, def);
	}
}
