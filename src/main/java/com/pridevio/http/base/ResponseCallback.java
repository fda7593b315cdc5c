/*
 * Answer of one RequestBuilder call: the reply body of a flag-0 reply, or the failure.
 */
package com.pridevio.http.base;

/**
 * Called on the worker thread that made the call. onFailure gets the server's flag (or the HTTP
 * status, or -1 when the call did not go through) and a message to show.
 */
public interface ResponseCallback {

	void onSuccess(String response);

	void onFailure(int status, String msg);
}
