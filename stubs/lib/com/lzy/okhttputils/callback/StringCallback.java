// Stand-in for StringCallback of the okhttputils library (com.lzy): the reply body as a String.
// onBefore runs on the caller's thread; onResponse or onError, then onAfter, run on the main looper.
package com.lzy.okhttputils.callback;

import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class StringCallback {

	public void onBefore(BaseRequest request) {
	}

	public abstract void onResponse(boolean isFromCache, String s, Request request, Response response);

	public void onError(boolean isFromCache, Call call, Response response, Exception e) {
	}

	public void onAfter(boolean isFromCache, String s, Call call, Response response, Exception e) {
	}
}
