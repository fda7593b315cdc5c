/*
 * Sends a like for a news item and reports to the caller's Handler: what 208 on success, without
 * reading the reply, and what 209 through notifyFailure on failure.
 */
package com.pridevio.request2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.http.base.BaseRequest;
import com.pridevio.http.base.RequestBuilder;
import com.pridevio.http.base.ResponseCallback;

import java.util.Map;

public class NewsLikeRequest extends BaseRequest {

    private static final String url = "/news/like.json";

    public NewsLikeRequest(Context context, Handler handler) {
        super(context, handler);
    }

    public void like(Map<String, String> params) {
        RequestBuilder builder = new RequestBuilder(context);
        builder.setHandler(handler).send(url, buildParams(params, url), new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                // With three arguments Message.obtain takes the last as obj, so 0 is boxed into
                // obj rather than set as arg1.
                Message.obtain(NewsLikeRequest.this.handler, 208,0).sendToTarget();
            }

            @Override
            public void onFailure(int status, String msg) {
                sendError(status, msg);
            }
        });
    }

    private void sendError(int status, String msg) {
        notifyFailure(209, status, msg);
    }

}
