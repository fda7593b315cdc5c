/*
 * Sends form fields to an ApiRequest's URL with HttpURLConnection, either as a UTF-8 form body
 * (post) or as a query string (get), and reports the device's connection type. Both send paths
 * build the field string with encode and pass the connection to readBody. readBody accepts only
 * HTTP 200, reads the whole body as UTF-8 and disconnects in every case. The three network checks
 * share activeNetwork. They answer false when there is no connectivity service, no active network
 * or no connection.
 */
package com.pridevio.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridevio.request.ApiRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP form POST and GET to a request's URL, and the device's network state.
 */
public class NetworkUtils {

	/**
	 * Connect and read timeout in milliseconds, so 15 seconds each. A call that exceeds either
	 * ends in an IOException.
	 */
	private static final int TIMEOUT = 15000;

	/** Posts the fields as a form to the request's URL and returns the reply body. */
	public static String post(ApiRequest request, Map<String, String> params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(encode(params).getBytes("UTF-8"));
		} catch (IOException e) {
			// readBody normally disconnects, but it is never reached when writing the body fails,
			// so the connection is dropped here before rethrowing.
			conn.disconnect();
			throw e;
		}
		return readBody(conn);
	}

	/** Sends the fields as a query string to the request's URL and returns the reply body. */
	public static String get(ApiRequest request, Map<String, String> params) throws IOException {
		String url = request.getUrl();
		String query = encode(params);
		// An empty or null map leaves the URL unchanged. Otherwise the query is joined with & when
		// the URL already has a ?, so "a/b?x=1" plus "k=v" becomes "a/b?x=1&k=v".
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return readBody(conn);
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				// A null value is sent as an empty field, so a key k with a null value encodes as
				// "k=".
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		try {
			// Any status other than 200, including other 2xx codes, becomes an IOException
			// carrying the code, such as "HTTP 500". Callers therefore see server errors the same
			// way as network failures.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// The whole body is buffered as bytes and decoded only at the end. This keeps a
			// multi-byte UTF-8 character that is split across two 4096-byte reads intact.
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
