// Stand-in for BaseRequest of the okhttputils library (com.lzy): params, then execute() through okhttp3.
// The system property "api.base" (e.g. http://127.0.0.1:8090), when set, sends every request to that origin
// with its own path and query.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {

	private static final OkHttpClient client = new OkHttpClient();

	protected final String url;
	protected final HttpParams params = new HttpParams();

	protected BaseRequest(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	public R params(Map<String, String> map) {
		for (Map.Entry<String, String> e : map.entrySet()) {
			params.put(e.getKey(), e.getValue());
		}
		return (R) this;
	}

	@SuppressWarnings("unchecked")
	public R params(HttpParams p) {
		params.urlParamsMap.putAll(p.urlParamsMap);
		params.fileParamsMap.putAll(p.fileParamsMap);
		return (R) this;
	}

	protected abstract Request build(HttpUrl url);

	/** 设置了 api.base 时换成该地址的协议、主机与端口 */
	private HttpUrl target() {
		HttpUrl u = HttpUrl.get(url);
		String base = System.getProperty("api.base");
		if (base == null || base.isEmpty()) {
			return u;
		}
		HttpUrl b = HttpUrl.get(base);
		return u.newBuilder().scheme(b.scheme()).host(b.host()).port(b.port()).build();
	}

	/** onBefore 立即在调用线程执行；结果在主线程回调 */
	public void execute(final StringCallback callback) {
		callback.onBefore(this);
		final Handler handler = new Handler(Looper.getMainLooper());
		Call call = client.newCall(build(target()));
		call.enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(false, call, null, e);
						callback.onAfter(false, null, call, null, e);
					}
				});
			}

			@Override
			public void onResponse(final Call call, final Response response) throws IOException {
				final String s = response.body().string();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (response.code() == 200) {
							// isFromCache is always false. Unlike okhttputils, where a request can
							// take a cache mode and be answered from its cache, this stub has no
							// cache and always goes to the network.
							callback.onResponse(false, s, call.request(), response);
							callback.onAfter(false, s, call, response, null);
						} else {
							Exception e = new IOException("HTTP " + response.code());
							callback.onError(false, call, response, e);
							callback.onAfter(false, null, call, response, e);
						}
					}
				});
			}
		});
	}
}
