package com.dalverix.greatfun;

import com.dalverix.greatfun.requests.RequestParams;
import com.dalverix.greatfun.utils.ServerRequester;

/**
 * Receives the server's reply to a request, on the main thread.
 */
public interface RequestCallback {
	void handleResponse(int responseCode, RequestParams params, int error, ServerRequester requester, Exception e);
}
