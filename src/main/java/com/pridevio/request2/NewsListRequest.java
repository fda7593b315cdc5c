/*
 * Loads a page of news and posts it to the caller's Handler. The reply is parsed with Gson into an
 * RsNewsListModel, given an empty list when none came, and sent as what 200 with the model in obj.
 * A network failure or any exception while parsing goes to notifyFailure under 201, the latter
 * with status 505 and the request_fail text.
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
import com.pridevio.model.response.news.RsNewsListModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

public class NewsListRequest extends BaseRequest {

    private static final String url = "/news/list.json";

    public NewsListRequest(Context context, Handler handler) {
        super(context, handler);
    }

    public void load(Map<String, String> params) {
        RequestBuilder builder = new RequestBuilder(context);
        builder.setHandler(handler).send(url, buildParams(params, url), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // For an empty body Gson returns null, so reading rsModel.list throws and the
                    // load ends in the catch as 505.
                    RsNewsListModel rsModel = new Gson().fromJson(response, RsNewsListModel.class);
                    // A reply without a list is an empty page, so the load is reported as 200.
                    if (rsModel.list == null) {
                        rsModel.list = new ArrayList<RsNewsListModel.News>();
                    }
                    // getList is read after the null check, so a reply without a list logs size 0
                    // instead of throwing.
                    Logger.debug("--NewsListRequest---rsModel.getList().size=" + rsModel.getList().size());
                    Message.obtain(NewsListRequest.this.handler, 200, 0, 0, rsModel).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("--NewsListRequest---e=" + e);
                    sendError(505, NewsListRequest.this.context.getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                sendError(status, msg);
            }
        });
    }

    private void sendError(int status, String msg) {
        notifyFailure(201, status, msg);
    }

}
