// Stand-in for PostRequest of the okhttputils library (com.lzy): form fields, or multipart when a file is given.
package com.lzy.okhttputils.request;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

	public PostRequest(String url) {
		super(url);
	}

	@Override
	protected Request build(HttpUrl url) {
		RequestBody body;
		if (params.fileParamsMap.isEmpty()) {
			FormBody.Builder b = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
				b.add(e.getKey(), e.getValue());
			}
			body = b.build();
		} else {
			MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
				b.addFormDataPart(e.getKey(), e.getValue());
			}
			for (Map.Entry<String, File> e : params.fileParamsMap.entrySet()) {
				File f = e.getValue();
				String type = URLConnection.getFileNameMap().getContentTypeFor(f.getName());
				MediaType mt = MediaType.parse(type == null ? "application/octet-stream" : type);
				b.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(mt, f));
			}
			body = b.build();
		}
		return new Request.Builder().url(url).post(body).build();
	}
}
