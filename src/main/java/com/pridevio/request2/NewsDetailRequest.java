/*
 * Loads one news item's content and posts it to the caller's Handler. The JSON reply is parsed
 * with Gson into an RsNewsContentModel and sent as what 202 with the model in obj. Any failure
 * goes to notifyFailure under 203. A network failure keeps the builder's status and message, while
 * a parse exception is reported as 505 with the request_fail text.
 */
package com.pridevio.request2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.cuotiben.R;
import com.pridevio.http.base.BaseRequest;
import com.pridevio.http.base.RequestBuilder;
import com.pridevio.http.base.ResponseCallback;
import com.pridevio.log.Logger;
import com.pridevio.model.response.news.RsNewsContentModel;
import com.google.gson.Gson;

import java.util.Map;

public class NewsDetailRequest extends BaseRequest {

    private static final String url = "/news/detail.json";

    public NewsDetailRequest(Context context, Handler handler) {
        super(context, handler);
    }

    public void load(Map<String, String> params) {
        RequestBuilder builder = new RequestBuilder(context);
        builder.setHandler(handler).send(url, buildParams(params, url), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.debug("--NewsContentRequest--request--response=" + response);
                    // An empty body yields a null model from Gson, which is still sent as 202.
                    RsNewsContentModel rsModel = new Gson().fromJson(response, RsNewsContentModel.class);
                    Message.obtain(NewsDetailRequest.this.handler, 202, 0, 0, rsModel).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception message is logged here because the receiver only gets the
                    // generic request_fail text.
                    Logger.debug("info-----------获取内容失败 = " + e.getMessage());
                    sendError(505, NewsDetailRequest.this.context.getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                sendError(status, msg);
            }
        });
    }

    private void sendError(int status, String msg) {
        notifyFailure(203, status, msg);
    }

}
