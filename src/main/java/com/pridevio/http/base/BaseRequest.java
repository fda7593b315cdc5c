/*
 * Base of the Handler-style requests (request2, BannerRequest): a context, the screen's Handler,
 * the fields every call carries and the failure message.
 */
package com.pridevio.http.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.common.SubjectManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Results reach the screen as Messages on its Handler, not through a TaskListener.
 */
public class BaseRequest {

	protected Context context;

	protected Handler handler;

	public BaseRequest(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * The caller's fields plus the signed-in user's id and auth, which the server reads for likes
	 * and comments. The caller's own values win. url is the path the fields go to.
	 */
	protected Map<String, String> buildParams(Map<String, String> params, String url) {
		Map<String, String> map = new HashMap<String, String>();
		SubjectManager session = SubjectManager.getInstance();
		map.put("userId", String.valueOf(session.getUserId()));
		map.put("auth", session.getAuth());
		if (params != null) {
			map.putAll(params);
		}
		return map;
	}

	/** Posts what with arg1 = status and obj = msg to the Handler, if there is one. */
	protected void notifyFailure(int what, int status, String msg) {
		if (handler != null) {
			Message.obtain(handler, what, status, 0, msg).sendToTarget();
		}
	}
}
