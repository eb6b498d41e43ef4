// Stand-in for HttpParams of the okhttputils library (com.lzy): text fields and files of one request.
package com.lzy.okhttputils.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

	public final Map<String, String> urlParamsMap = new LinkedHashMap<>();
	public final Map<String, File> fileParamsMap = new LinkedHashMap<>();

	public void put(String key, String value) {
		urlParamsMap.put(key, value == null ? "" : value);
	}

	public void put(String key, File file) {
		if (file != null) {
			fileParamsMap.put(key, file);
		}
	}
}
