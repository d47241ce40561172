package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The stand-in server of the app's backend (its PHP `index.php?m=..&c=..&a=..` API), for local runs
 * and tests: JDK HttpServer + Gson, data from /server/data.json on the class path, images from
 * /server/img/. Alone: `java stub.server.StubServer` (port of the app.host setting); in tests:
 * ensureRunning(), store(), reset().
 */
public class StubServer {

	private static final Map<String, Function<Req, Object>> ROUTES = new HashMap<String, Function<Req, Object>>();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Gson HTML_SAFE_GSON = new Gson();
	private static HttpServer sServer;
	private static Store sStore;

	static {
		MovieApi.register(ROUTES);
		OrderApi.register(ROUTES);
		CouponApi.register(ROUTES);
		MemberApi.register(ROUTES);
		SystemApi.register(ROUTES);
	}

	public static void main(String[] args) throws Exception {
		store();
		start(false);
		System.out.println("stand-in server at " + host());
		Thread.currentThread().join();
	}

	/** Starts the server in this JVM (daemon threads) unless something already answers on the port. */
	public static void ensureRunning() {
		synchronized (ROUTES) {
			ensureRunningLocked();
		}
	}

	private static void ensureRunningLocked() {
		if (sServer != null) {
			return;
		}
		URI u = URI.create(host());
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(u.getHost(), port(u)), 500);
			return;
		} catch (IOException e) {
			// nothing answers: start here
		}
		store();
		final Exception[] failure = new Exception[1];
		// threads inherit the daemon flag of the thread that creates them
		Thread t = new Thread(() -> {
			try {
				start(true);
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stand-in server: " + failure[0], failure[0]);
		}
	}

	private static void start(boolean daemon) throws IOException {
		URI u = URI.create(host());
		HttpServer server = HttpServer.create(new InetSocketAddress(u.getHost(), port(u)), 0);
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(daemon);
			return t;
		}));
		server.start();
		sServer = server;
	}

	private static int port(URI u) {
		return u.getPort() > 0 ? u.getPort() : 80;
	}

	/** The data this JVM's server answers from (loaded on first use). */
	public static synchronized Store store() {
		if (sStore == null) {
			sStore = Store.load();
		}
		return sStore;
	}

	/** Reloads the data from data.json (shows are generated again around the current time). */
	public static synchronized void reset() {
		sStore = Store.load();
	}

	/** The app.host setting without a trailing slash; image and page URLs start with it. */
	public static String host() {
		String h = System.getProperty("app.host", "http://127.0.0.1:18080");
		return h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
	}

	/** Absolute URL of a stored image name ("" stays "", absolute URLs stay as they are). */
	public static String img(String name) {
		if (name == null || name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) {
			return name == null ? "" : name;
		}
		return host() + "/img/" + name;
	}

	/** Absolute URL of a path under the host ("apk/x.apk"). */
	public static String url(String path) {
		if (path == null || path.isEmpty() || path.contains("://")) {
			return path == null ? "" : path;
		}
		return host() + "/" + path;
	}

	// ---- request and reply

	/** One request: the merged query and body fields (body wins, like PHP $_REQUEST), files, the member. */
	public static class Req {
		public final Map<String, String> p = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public Map<String, String> sec = new HashMap<String, String>();
		/** _memberid from _secdata ("0" = anonymous). */
		public String memberid = "0";

		public String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}

		public String get(String key, String def) {
			String v = get(key);
			return v.isEmpty() ? def : v;
		}

		public int getInt(String key, int def) {
			return Store.parseInt(get(key), def);
		}

		public boolean anonymous() {
			return "0".equals(memberid);
		}
	}

	/** A reply that is not JSON: an HTML page, a redirect or bytes. */
	public static class Reply {
		int code = 200;
		String type;
		byte[] body;
		String location;

		static Reply html(String html) {
			Reply r = new Reply();
			r.type = "text/html; charset=utf-8";
			r.body = html.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply redirect(String url) {
			Reply r = new Reply();
			r.code = 302;
			r.type = "text/plain; charset=utf-8";
			r.location = url;
			r.body = url.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply bytes(String type, byte[] body) {
			Reply r = new Reply();
			r.type = type;
			r.body = body;
			return r;
		}
	}

	// ---- JSON helpers used by the handlers

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok() {
		return map("result", 1, "error_msg", "");
	}

	static Map<String, Object> ok(Object data) {
		return map("result", 1, "error_msg", "", "data", data);
	}

	static Map<String, Object> fail(String msg) {
		return map("result", 0, "error_msg", msg);
	}

	/** The ResultBean page shape {total, count, list} for rows [start, start+limit). */
	static Map<String, Object> page(List<?> all, int start, int limit) {
		List<Object> list = new ArrayList<Object>();
		for (int i = Math.max(start, 0); i < all.size() && (limit <= 0 || list.size() < limit); i++) {
			list.add(all.get(i));
		}
		return map("total", all.size(), "count", list.size(), "start", start, "limit", limit, "list", list);
	}

	static String json(Object o) {
		return GSON.toJson(o);
	}

	/** JSON with <, >, &, = and ' escaped, to sit in an HTML body. */
	static String htmlSafeJson(Object o) {
		return HTML_SAFE_GSON.toJson(o);
	}

	// ---- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		Object out;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				out = image(path.substring(5));
			} else if (path.startsWith("/apk/")) {
				out = resource("/server/apk/bririvio_imovie.apk", "application/vnd.android.package-archive");
			} else if (path.startsWith("/video/")) {
				out = resource("/server/video/trailer.mp4", "video/mp4");
			} else if (path.equals("/") || path.equals("/index.php")) {
				Req r = parse(ex);
				String key = r.get("m").toLowerCase() + "/" + r.get("c").toLowerCase() + "/" + r.get("a").toLowerCase();
				Function<Req, Object> h = ROUTES.get(key);
				Store store = store();
				synchronized (store) {
					out = h == null ? fail("未知接口: m=" + r.get("m") + "&c=" + r.get("c") + "&a=" + r.get("a")) : h.apply(r);
				}
			} else {
				out = fail("未知地址: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = fail("服务器错误: " + e);
		}
		if (out == null) {
			Reply r = new Reply();
			r.code = 404;
			r.type = "text/plain; charset=utf-8";
			r.body = "not found".getBytes(StandardCharsets.UTF_8);
			out = r;
		}
		Reply reply = out instanceof Reply ? (Reply) out
				: Reply.bytes("application/json; charset=utf-8", json(out).getBytes(StandardCharsets.UTF_8));
		if (reply.location != null) {
			ex.getResponseHeaders().set("Location", reply.location);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(reply.code, head || reply.body.length == 0 ? -1 : reply.body.length);
		if (!head) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply.body);
			}
		}
		ex.close();
	}

	private static Object image(String name) throws IOException {
		if (name.contains("..") || name.contains("/")) {
			return null;
		}
		String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : name.endsWith(".gif") ? "image/gif" : "image/png";
		Store store = store();
		byte[] upload;
		synchronized (store) {
			upload = store.uploads.get(name);
		}
		return upload != null ? Reply.bytes(type, upload) : resource("/server/img/" + name, type);
	}

	private static Reply resource(String path, String type) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream(path)) {
			return in == null ? null : Reply.bytes(type, in.readAllBytes());
		}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		parseForm(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, type, r);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.p);
		}
		String sec = r.p.get("_secdata");
		if (sec == null || sec.isEmpty()) {
			sec = ex.getRequestHeaders().getFirst("_secdata");
		}
		r.sec = XXTEA.decodeParams(sec);
		String id = r.sec.get("_memberid");
		if (id == null || id.isEmpty()) {
			id = r.get("_memberid");
		}
		r.memberid = id == null || id.trim().isEmpty() ? "0" : id.trim();
		return r;
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void parseMultipart(byte[] body, String type, Req r) {
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).split(";")[0].trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attr(headers, "name");
			if (name == null) {
				continue;
			}
			byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
			if (attr(headers, "filename") != null) {
				r.files.put(name, data);
			} else {
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String headers, String name) {
		for (String piece : headers.split(";|\r\n")) {
			String t = piece.trim();
			if (t.startsWith(name + "=")) {
				String v = t.substring(name.length() + 1);
				return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	static List<String> split(String csv) {
		List<String> list = new ArrayList<String>();
		for (String s : Arrays.asList(csv.split(","))) {
			if (!s.trim().isEmpty()) {
				list.add(s.trim());
			}
		}
		return list;
	}
}
