/*
 * Removes a like from a news item and reports to the caller's Handler: what 210 on success,
 * without reading the reply, and what 211 through notifyFailure on failure.
 */
package com.pridevio.request2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.http.base.BaseRequest;
import com.pridevio.http.base.RequestBuilder;
import com.pridevio.http.base.ResponseCallback;

import java.util.Map;

public class NewsUnlikeRequest extends BaseRequest {

    private static final String url = "/news/unlike.json";

    public NewsUnlikeRequest(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Each call builds its own RequestBuilder bound to the handler given to the constructor.
     */
    public void unlike(Map<String, String> params) {
        RequestBuilder builder = new RequestBuilder(context);
        builder.setHandler(handler).send(url, buildParams(params, url), new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                // This call matches Message.obtain(Handler, int, Object), so the 0 becomes a boxed
                // obj, not arg1.
                Message.obtain(NewsUnlikeRequest.this.handler, 210,0).sendToTarget();
            }

            @Override
            public void onFailure(int status, String msg) {
                sendError(status, msg);
            }
        });
    }

    private void sendError(int status, String msg) {
        notifyFailure(211, status, msg);
    }

}
