/*
 * Makes one call of a Handler-style request: http://host/LoginServer + path, on the request pool,
 * and hands the reply to a ResponseCallback.
 */
package com.pridevio.http.base;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pridevio.common.ServerConfig;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.ThreadPoolManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * send reads (GET with the fields as query), submit posts the fields as a form. A reply counts as
 * success only with flag 0; otherwise the callback gets the flag and the server's msg, or -1 and
 * a generic text when the call or the reply failed.
 */
public class RequestBuilder {

	private static final String FAIL_TEXT = "请求失败";

	private Context context;

	private Handler handler;

	public RequestBuilder(Context context) {
		this.context = context;
	}

	/** The Handler of the screen the request reports to. */
	public RequestBuilder setHandler(Handler handler) {
		this.handler = handler;
		return this;
	}

	public void send(String url, Map<String, String> params, ResponseCallback callback) {
		call(url, params, callback, false);
	}

	public void submit(String url, Map<String, String> params, ResponseCallback callback) {
		call(url, params, callback, true);
	}

	private void call(String url, final Map<String, String> params, final ResponseCallback callback, final boolean post) {
		ApiRequest request = new ApiRequest("http://" + ServerConfig.host + "/LoginServer" + url) {
			@Override
			public void run() {
				String result;
				try {
					result = post ? NetworkUtils.post(this, params) : NetworkUtils.get(this, params);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(-1, FAIL_TEXT);
					return;
				}
				if (TextUtils.isEmpty(result)) {
					callback.onFailure(-1, FAIL_TEXT);
					return;
				}
				int flag;
				String msg;
				try {
					JSONObject json = new JSONObject(result);
					flag = json.isNull("flag") ? 1 : json.optInt("flag", 1);
					msg = json.isNull("msg") ? FAIL_TEXT : json.optString("msg");
				} catch (Exception e) {
					callback.onFailure(-1, FAIL_TEXT);
					return;
				}
				if (flag == 0) {
					callback.onSuccess(result);
				} else {
					callback.onFailure(flag, msg);
				}
			}
		};
		ThreadPoolManager.getInstance().execute(request);
	}
}
