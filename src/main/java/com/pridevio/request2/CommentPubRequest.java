/*
 * Publishes a comment through the builder's submit call and tells the caller's Handler the
 * outcome: what 212 with no payload on success, what 213 through notifyFailure on failure.
 */
package com.pridevio.request2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pridevio.cuotiben.R;
import com.pridevio.http.base.BaseRequest;
import com.pridevio.http.base.RequestBuilder;
import com.pridevio.http.base.ResponseCallback;

import java.util.Map;

public class CommentPubRequest extends BaseRequest {

    private static final String url = "/comment/pub.json";

    public CommentPubRequest(Context context, Handler handler) {
        super(context, handler);
    }
    /**
     * Unlike the other requests here, this one uses submit instead of send; params still pass
     * through buildParams with the url.
     */
    public void publish(Map<String, String> params) {
        RequestBuilder builder = new RequestBuilder(context);
        builder.setHandler(handler).submit(url, buildParams(params, url), new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    Log.d("devuser", "---------------commen response:" + response);
                    // The reply is only logged; nothing from it reaches the handler, so the
                    // receiver learns only that publishing succeeded.
                    Message.obtain(CommentPubRequest.this.handler, 212).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in this block is reported under 213 as status 505 with the
                    // request_fail text.
                    sendError(505, CommentPubRequest.this.context.getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                sendError(status, msg);
            }
        });
    }

    private void sendError(int status, String msg) {
        notifyFailure(213, status, msg);
    }
}
