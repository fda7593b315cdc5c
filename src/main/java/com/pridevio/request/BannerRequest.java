/*
 * Loads the hall's banners for HallActivity, reporting to its Handler.
 */
package com.pridevio.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.http.base.BaseRequest;
import com.pridevio.http.base.RequestBuilder;
import com.pridevio.http.base.ResponseCallback;
import com.pridevio.model.response.BannerResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts 50 when the call starts and 51 when it ends, then 100 with the BannerResponse as obj, or
 * 101 with the error text as obj.
 */
public class BannerRequest extends BaseRequest {

	private static final String url = "/banner.json";

	public BannerRequest(Context context, Handler handler) {
		super(context, handler);
	}

	public void send() {
		Message.obtain(handler, 50).sendToTarget();
		Map<String, String> params = new HashMap<String, String>();
		params.put("position", "hall");
		new RequestBuilder(context).setHandler(handler).send(url, buildParams(params, url), new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				Message.obtain(handler, 51).sendToTarget();
				try {
					BannerResponse banners = new Gson().fromJson(response, BannerResponse.class);
					Message.obtain(handler, 100, banners).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Message.obtain(handler, 101, "获取广告失败").sendToTarget();
				}
			}

			@Override
			public void onFailure(int status, String msg) {
				Message.obtain(handler, 51).sendToTarget();
				Message.obtain(handler, 101, msg).sendToTarget();
			}
		});
	}
}
