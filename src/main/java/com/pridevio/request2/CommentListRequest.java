/*
 * Loads a comment list and posts it to the caller's Handler. The JSON reply is parsed with Gson
 * into an RsNewsCommentModel and sent as what 204 with the model in obj. A network failure or a
 * parse exception goes to notifyFailure under 205, the latter with status 505 and the request_fail
 * text.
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
import com.pridevio.model.response.news.RsNewsCommentModel;
import com.google.gson.Gson;

import java.util.Map;

public class CommentListRequest extends BaseRequest {

    private static final String url = "/comment/list.json";

    public CommentListRequest(Context context, Handler handler) {
        super(context, handler);
    }

    public void load(Map<String, String> params) {
        RequestBuilder builder = new RequestBuilder(context);
        builder.setHandler(handler).send(url, buildParams(params, url), new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    Log.d("info", "----------response = " + response);
                    // Gson returns null for an empty body, so the receiver can get 204 with a null
                    // obj.
                    RsNewsCommentModel rsModel = new Gson().fromJson(response, RsNewsCommentModel.class);
                    Message.obtain(CommentListRequest.this.handler, 204, 0, 0, rsModel).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors become status 505 with a localized message, so the receiver
                    // sees them under the same failure code as network errors.
                    sendError(505, CommentListRequest.this.context.getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                sendError(status, msg);
            }
        });
    }

    private void sendError(int status, String msg) {
        notifyFailure(205, status, msg);
    }

}
