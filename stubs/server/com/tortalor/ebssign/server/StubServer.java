// Backend stand-in: stands in for the app's servers (the *.example hosts). A JDK HTTP server on 127.0.0.1 that answers
// by path whatever the host, reads query, form and multipart parameters (names without regard to case) and replies
// {"Code":1,"Message":...,"Data":...}. Files it stores are served from GET /files/<name>.
// Alone: java ... com.tortalor.ebssign.server.StubServer [port]   (default 8090)
package com.tortalor.ebssign.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** 一个接口的处理：返回 ok(...)/fail(...) 的 JSONObject */
	public interface Api {
		Object handle(Req r) throws Exception;
	}

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	public final Store db = new Store();
	private final Map<String, Api> routes = new HashMap<>();
	private final HttpServer server;

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		AccountApi.register(this, db);
		SignTabApi.register(this, db);
		MineApi.register(this, db);
		SignApi.register(this, db);
		ContractApi.register(this, db);
		AuthenApi.register(this, db);
		ContactApi.register(this, db);
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** 登记接口，路径不区分大小写，如 "/AppApi/User/Login" */
	public void route(String path, Api api) {
		routes.put(path.toLowerCase(), api);
	}

	/** 保存文件，返回其地址 base()/files/<名称> */
	public String saveFile(String fileName, byte[] bytes) {
		String ext = fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.'));
		String name = db.newId() + ext;
		synchronized (db) {
			db.files.put(name, bytes);
		}
		return base() + "/files/" + name;
	}

	/** 按 saveFile 给出的地址取回文件；没有时为 null */
	public byte[] fileAt(String url) {
		if (url == null) {
			return null;
		}
		synchronized (db) {
			return db.files.get(url.substring(url.lastIndexOf('/') + 1));
		}
	}

	public static JSONObject ok(Object data) {
		return ok("操作成功", data);
	}

	public static JSONObject ok(String message, Object data) {
		return reply(1, message, data);
	}

	/** 失败：Code 0，Data 为空对象（有的页面失败时也读 Data） */
	public static JSONObject fail(String message) {
		return reply(0, message, new JSONObject());
	}

	private static JSONObject reply(int code, String message, Object data) {
		try {
			return new JSONObject().put("Code", code).put("Message", message)
					.put("Data", data == null ? JSONObject.NULL : data);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			if (path.startsWith("/files/")) {
				out = fileAt(path);
				type = URLConnection.guessContentTypeFromName(path);
				if (type == null) {
					type = "application/octet-stream";
				}
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			} else {
				Api api = routes.get(path.toLowerCase());
				if (api == null) {
					status = 404;
					out = ("no route " + path).getBytes(UTF8);
				} else {
					Req r = read(ex);
					Object result;
					synchronized (db) {
						result = api.handle(r);
					}
					out = String.valueOf(result).getBytes(UTF8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(UTF8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			// 应用拼接的查询串未编码："+" 保持原样
			parseForm(query.replace("+", "%2B"), r);
		}
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || body.length == 0) {
			return r;
		}
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (ct.toLowerCase().startsWith("multipart/") && m.find()) {
			parseMultipart(body, ("--" + m.group(1)).getBytes(LATIN1), r);
		} else {
			parseForm(new String(body, UTF8), r);
		}
		return r;
	}

	private static void parseForm(String s, Req r) throws UnsupportedEncodingException {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			r.params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, byte[] delim, Req r) {
		byte[] crlf2 = "\r\n\r\n".getBytes(LATIN1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // 跳过分隔行的 \r\n（结尾为 "--"）
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, crlf2, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, UTF8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (name != null) {
				if (fileName != null) {
					r.files.put(name, new Req.Upload(fileName, data));
				} else {
					r.params.put(name, new String(data, UTF8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	public static void main(String[] a) throws Exception {
		StubServer s = new StubServer(a.length > 0 ? Integer.parseInt(a[0]) : 8090);
		System.out.println("StubServer at " + s.base());
		Thread.currentThread().join();
	}
}
