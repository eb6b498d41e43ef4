// Stand-in for GetRequest of the okhttputils library (com.lzy): keeps the URL's query, params are added to it.
package com.lzy.okhttputils.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

	public GetRequest(String url) {
		super(url);
	}

	@Override
	protected Request build(HttpUrl url) {
		HttpUrl.Builder b = url.newBuilder();
		for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
			b.addQueryParameter(e.getKey(), e.getValue());
		}
		return new Request.Builder().url(b.build()).get().build();
	}
}
