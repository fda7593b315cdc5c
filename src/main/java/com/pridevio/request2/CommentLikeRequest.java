/*
 * Sends a like for a comment and reports the outcome to the caller's Handler. Success posts what
 * 206 with the list position in arg1, and failure goes through notifyFailure with 207. The
 * response body is not read.
 */
package com.pridevio.request2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.http.base.BaseRequest;
import com.pridevio.http.base.RequestBuilder;
import com.pridevio.http.base.ResponseCallback;

import java.util.Map;

public class CommentLikeRequest extends BaseRequest {

    private static final String url = "/comment/like.json";

    public CommentLikeRequest(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * position is only echoed back in arg1 so the receiver can update that row; each call builds
     * its own RequestBuilder bound to the constructor's handler.
     */
    public void like(Map<String, String> params,final int position) {
        RequestBuilder builder = new RequestBuilder(context);
        builder.setHandler(handler).send(url, buildParams(params, url), new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                Message.obtain(CommentLikeRequest.this.handler, 206,position,0).sendToTarget();
            }

            @Override
            public void onFailure(int status, String msg) {
                sendError(status, msg);
            }
        });
    }

    private void sendError(int status, String msg) {
        notifyFailure(207, status, msg);
    }

}
