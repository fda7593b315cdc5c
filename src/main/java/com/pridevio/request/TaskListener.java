package com.pridevio.request;

/**
 * Receives the result code of a request and the request itself.
 */
public interface TaskListener {

	void onResult(int event, ApiRequest request);
}
