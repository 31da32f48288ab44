/*
 * Stand-in for the app's API server and for every other HTTP host the app calls (auth, payment and web pages,
 * media, clip, EPG, product search, player API): one JDK com.sun.net.httpserver on a free 127.0.0.1 port in the
 * test's JVM. start() runs it once (per class loader), points every tbroad.* host property at it and returns its
 * base URL. State lives in Store; each area class (ShellApi, AccountApi, ...) adds its paths with route().
 */
package com.mirenia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {
	/** Every host setting of the app (system properties read by its classes when they load). */
	public static final String[] PROPS = {"tbroad.host", "tbroad.player", "tbroad.media", "tbroad.clip", "tbroad.epg",
			"tbroad.search", "tbroad.auth", "tbroad.payment", "tbroad.web", "tbroad.provider.m", "tbroad.provider.www", "tbroad.ftc"};
	/** Area classes in this package, each with {@code static void register(ApiServer s)}; missing ones are skipped. */
	static final String[] AREAS = {"ShellApi", "AccountApi", "CatalogApi", "CommerceApi", "PlayerApi", "ChannelApi", "WebApi", "SearchApi", "MyVodApi", "CheckApi"};

	public interface Handler { Object handle(Req q) throws Exception; }

	/** A request: method, path, the query and form parameters in one map, the raw body. */
	public static class Req {
		public final String method, path;
		public final Map<String, String> p = new LinkedHashMap<>();
		public byte[] body;
		public HttpExchange ex;

		Req(String method, String path) { this.method = method; this.path = path; }

		public String get(String k) { return p.get(k); }
		public String get(String k, String def) { String v = p.get(k); return v == null || v.isEmpty() ? def : v; }
		public boolean has(String k) { String v = p.get(k); return v != null && !v.isEmpty(); }
		public String need(String k, String msg) { if (!has(k)) throw new Fail(400, msg); return p.get(k).trim(); }
		/** The signed-in user by {@code token}, or null when there is none or it is unknown. */
		public Store.User userOrNull() { return has("token") ? Store.userByToken(get("token")) : null; }
		/** The signed-in user; no token answers 400, an unknown one 440 (the app logs out). */
		public Store.User user() {
			if (!has("token")) throw new Fail(400, "로그인이 필요한 기능입니다.");
			Store.User u = Store.userByToken(get("token"));
			if (u == null) throw new Fail(440, "로그인 정보가 만료되었습니다. 다시 로그인해주세요.");
			return u;
		}
	}

	/** Thrown by a handler: answered as the envelope {code, message[, data]}. */
	public static class Fail extends RuntimeException {
		public final int code; public final Object data;
		public Fail(int code, String msg) { this(code, msg, null); }
		public Fail(int code, String msg, Object data) { super(msg); this.code = code; this.data = data; }
	}

	/** A raw answer (HTML, image, media, redirect). */
	public static class Reply {
		public int status = 200; public String type; public byte[] body = new byte[0];
		public final Map<String, String> headers = new HashMap<>();
		/** A body too large to hold (media): length bytes read from stream instead of body. */
		public java.io.InputStream stream; public long length;
	}

	static ApiServer instance;
	final Map<String, Handler> routes = new HashMap<>();
	String base;

	/** Starts the server once, sets every tbroad.* property to its base URL and returns that URL. */
	public static synchronized String start() {
		if (instance != null) return instance.base;
		try {
			Store.reset();
			ApiServer s = new ApiServer();
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", s::serve);
			http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-server"); t.setDaemon(true); return t; }));
			s.base = "http://127.0.0.1:" + http.getAddress().getPort();
			instance = s;
			for (String a : AREAS) {
				try { Class.forName("com.mirenia.server." + a).getMethod("register", ApiServer.class).invoke(null, s); }
				catch (ClassNotFoundException e) { }
			}
			Thread t = new Thread(http::start); // a daemon starts it, so its dispatcher thread is a daemon too and the JVM can exit
			t.setDaemon(true);
			t.start();
			t.join();
			for (String k : PROPS) System.setProperty(k, s.base);
			return s.base;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String base() { return start(); }

	/** Adds a handler for a path; a path ending in "/" takes everything under it. */
	public void route(String path, Handler h) { routes.put(path, h); }

	void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Req q = new Req(ex.getRequestMethod(), path);
			q.ex = ex;
			parse(ex.getRequestURI().getRawQuery(), q.p);
			q.body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("x-www-form-urlencoded")) parse(new String(q.body, StandardCharsets.UTF_8), q.p);
			Handler h = routes.get(path);
			for (String k = path; h == null && k.lastIndexOf('/') >= 0; ) {
				k = k.substring(0, k.lastIndexOf('/'));
				h = routes.get(k + "/");
			}
			Object out;
			if (h == null) out = text(404, "text/plain", "no such path: " + path);
			else synchronized (Store.class) {
				try { out = h.handle(q); }
				catch (Fail f) { out = env(f.code, f.getMessage(), f.data); }
				catch (Exception e) { e.printStackTrace(); out = env(500, String.valueOf(e), null); }
			}
			Reply r = out instanceof Reply ? (Reply) out : out instanceof String ? text(200, "text/html; charset=utf-8", (String) out)
					: text(200, "application/json; charset=utf-8", String.valueOf(out));
			if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
			for (Map.Entry<String, String> e : r.headers.entrySet()) ex.getResponseHeaders().set(e.getKey(), e.getValue());
			long n = r.stream != null ? r.length : r.body.length;
			ex.sendResponseHeaders(r.status, n == 0 ? -1 : n);
			try (OutputStream os = ex.getResponseBody()) { if (r.stream != null) r.stream.transferTo(os); else os.write(r.body); }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			into.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	public static String enc(String s) {
		try { return URLEncoder.encode(s == null ? "" : s, "UTF-8"); } catch (Exception e) { return s; }
	}

	// ---- answers ----

	public static JSONObject env(int code, String message, Object data) {
		try {
			JSONObject o = new JSONObject().put("code", code).put("message", message == null ? "" : message);
			if (data != null) o.put("data", data);
			return o;
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	public static JSONObject ok(Object data) { return env(200, "", data == null ? JSONObject.NULL : data); }
	public static JSONObject ok(Object data, String message) { return env(200, message, data == null ? JSONObject.NULL : data); }

	public static Reply text(int status, String type, String body) { return bytes(status, type, body.getBytes(StandardCharsets.UTF_8)); }

	public static Reply bytes(int status, String type, byte[] body) {
		Reply r = new Reply(); r.status = status; r.type = type; r.body = body; return r;
	}

	public static Reply redirect(String location) {
		Reply r = new Reply(); r.status = 302; r.headers.put("Location", location); return r;
	}

	/** A plain HTML page. */
	public static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	/** An absolute URL on this server for a path ("/..."); other values pass unchanged. */
	public static String abs(String url) { return url != null && url.startsWith("/") ? base() + url : url; }

	/** A small one-colour PNG (the colour comes from the name, so each poster looks different). */
	public static byte[] png(int w, int h, String name) {
		try {
			int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
