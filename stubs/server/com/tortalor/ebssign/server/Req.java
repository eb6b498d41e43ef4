// Part of the backend stand-in (stands in for the app's *.example servers): one request, its parameters and files.
package com.tortalor.ebssign.server;

import java.util.Map;
import java.util.TreeMap;

public class Req {

	/** 上传的文件（multipart 的文件部分） */
	public static class Upload {
		public final String fileName;
		public final byte[] bytes;

		Upload(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	/** 查询串、表单与 multipart 文本字段；名称不区分大小写 */
	public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	public final Map<String, Upload> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/** 参数值；没有时为 null */
	public String param(String name) {
		return params.get(name);
	}

	/** 整数参数；没有或不是数字时为 def */
	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** 上传的文件；没有时为 null */
	public Upload file(String name) {
		return files.get(name);
	}
}
