package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the court's back-end ("Sys_Module_Web"): a small HTTP server on loopback that
 * answers the app's JSON requests and pages from data.json beside it (class-path resource
 * /server/data.json), filtering as the back-end does. Addresses in its answers point at the
 * host the request was sent to; picture paths stay relative (the app prefixes its server base).
 * Only ever bound to 127.0.0.1.
 *
 * <p>JSON: api/advert/index, api/server/list, api/news/modules, api/news/list?moduleId=,
 * api/news/search?keyword=&amp;page=&amp;size=, api/map/top, api/map/search?keyword=,
 * api/map/children?parentId=, api/map/detail?id=, api/map/deployedImage?mapKey=&amp;sn=,
 * api/message/module?sn=, api/message/detail?id=. Pages: adv/&lt;id&gt;.html,
 * page/news.html?id=, page/message.html?id=, page/caseQuery.html and the pages listed in the
 * data file. Pictures: images/&lt;name&gt;.png.
 */
public class BackendServer {

	private static final String CONTEXT = "/Sys_Module_Web";

	private final HttpServer http;
	private final ExecutorService executor;
	private final JsonObject data;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private BackendServer(HttpServer http, ExecutorService executor, JsonObject data) {
		this.http = http;
		this.executor = executor;
		this.data = data;
	}

	/**
	 * Starts a server on 127.0.0.1.
	 * @param port the port, or 0 for a free one
	 */
	public static BackendServer start(int port) throws IOException {
		JsonObject data = loadData();
		HttpServer http = HttpServer.create(
				new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-server");
				t.setDaemon(true);
				return t;
			}
		});
		final BackendServer server = new BackendServer(http, executor, data);
		http.createContext(CONTEXT, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.handle(exchange);
			}
		});
		http.setExecutor(executor);
		http.start();
		return server;
	}

	/** "http://127.0.0.1:&lt;port&gt;/Sys_Module_Web", the address the app stores. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Starts the server on the port given (8080 by default) and prints its base URL. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer server = start(port);
		System.out.println(server.baseUrl());
	}

	private static JsonObject loadData() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/server/data.json");
		if (in == null) {
			throw new IOException("/server/data.json not on the class path");
		}
		try {
			return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	/* ---------------------------------------------------------------- dispatch */

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!"GET".equals(ex.getRequestMethod())) {
				sendText(ex, 405, "text/plain", "Method not allowed");
				return;
			}
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String base = "http://" + host(ex) + CONTEXT + "/";
			route(ex, path, q, base);
		} catch (BadRequest e) {
			sendText(ex, 400, "text/plain", e.getMessage());
		} catch (RuntimeException e) {
			sendText(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String path, Map<String, String> q, String base)
			throws IOException {
		if (path.equals("api/advert/index")) {
			sendJson(ex, data.getAsJsonArray("adverts"));
		} else if (path.equals("api/server/list")) {
			sendJson(ex, servers());
		} else if (path.equals("api/news/modules")) {
			sendJson(ex, data.getAsJsonArray("newsModules"));
		} else if (path.equals("api/news/list")) {
			long moduleId = longParam(q, "moduleId");
			if (find("newsModules", "id", moduleId) == null) {
				notFound(ex);
			} else {
				sendJson(ex, newsOfModule(moduleId, base));
			}
		} else if (path.equals("api/news/search")) {
			sendJson(ex, searchNews(param(q, "keyword"), (int) longParam(q, "page"),
					(int) longParam(q, "size"), base));
		} else if (path.equals("api/map/top")) {
			sendJson(ex, mapChildren(0));
		} else if (path.equals("api/map/search")) {
			sendJson(ex, searchMaps(param(q, "keyword")));
		} else if (path.equals("api/map/children")) {
			long parentId = longParam(q, "parentId");
			if (find("maps", "id", parentId) == null) {
				notFound(ex);
			} else {
				sendJson(ex, mapChildren(parentId));
			}
		} else if (path.equals("api/map/detail")) {
			sendJsonOrNotFound(ex, mapDetail(longParam(q, "id"), base));
		} else if (path.equals("api/map/deployedImage")) {
			sendJsonOrNotFound(ex, deployedImage(param(q, "mapKey"), param(q, "sn"), base));
		} else if (path.equals("api/message/module")) {
			sendJsonOrNotFound(ex, find("messageModules", "moduleMidarelSN", param(q, "sn")));
		} else if (path.equals("api/message/detail")) {
			sendJsonOrNotFound(ex, message(longParam(q, "id"), base));
		} else if (path.startsWith("images/") && path.endsWith(".png")) {
			sendPicture(ex, path.substring("images/".length()));
		} else {
			String html = page(path, q);
			if (html == null) {
				notFound(ex);
			} else {
				sendText(ex, 200, "text/html", html);
			}
		}
	}

	/* ---------------------------------------------------------------- answers */

	/** The two servers, both this server on loopback under different host names. */
	private JsonArray servers() {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("servers")) {
			JsonObject s = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("serverName", s.get("serverName").getAsString());
			o.addProperty("serverIp", "http://" + s.get("host").getAsString() + ":"
					+ http.getAddress().getPort() + CONTEXT);
			o.addProperty("serverConsultGroupId", s.get("serverConsultGroupId").getAsString());
			o.addProperty("serverComplainGroupId", s.get("serverComplainGroupId").getAsString());
			out.add(o);
		}
		return out;
	}

	/** A module's news, newest first. */
	private JsonArray newsOfModule(long moduleId, String base) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("news")) {
			if (e.getAsJsonObject().get("moduleId").getAsLong() == moduleId) {
				list.add(e.getAsJsonObject());
			}
		}
		return newsAnswer(list, 0, list.size(), base);
	}

	/** News whose title or content holds the keyword, newest first, one page (from 1). */
	private JsonArray searchNews(String keyword, int page, int size, String base) {
		if (page < 1 || size < 1) {
			throw new BadRequest("page and size must be at least 1");
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("news")) {
			JsonObject n = e.getAsJsonObject();
			if (n.get("newsTitle").getAsString().contains(keyword)
					|| n.get("newsContent").getAsString().contains(keyword)) {
				list.add(n);
			}
		}
		return newsAnswer(list, (page - 1) * size, size, base);
	}

	private JsonArray newsAnswer(List<JsonObject> list, int from, int count, String base) {
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				// "yyyy-MM-dd HH:mm:ss" sorts as text.
				return b.get("newsTime").getAsString().compareTo(a.get("newsTime").getAsString());
			}
		});
		JsonArray out = new JsonArray();
		for (int i = from; i < list.size() && i < from + count; i++) {
			JsonObject n = list.get(i).deepCopy();
			n.addProperty("newsUrl", base + "page/news.html?id=" + n.get("id").getAsLong());
			out.add(n);
		}
		return out;
	}

	private JsonArray mapChildren(long parentId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("maps")) {
			if (e.getAsJsonObject().get("parentId").getAsLong() == parentId) {
				out.add(e);
			}
		}
		return out;
	}

	/** Level-1 and level-2 entries whose title or address holds the keyword. */
	private JsonArray searchMaps(String keyword) {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("maps")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("mapTitle").getAsString().contains(keyword)
					|| m.get("mapAddress").getAsString().contains(keyword)) {
				out.add(m);
			}
		}
		return out;
	}

	/** The detail of a directory entry, by the entry's id; its link made absolute. */
	private JsonObject mapDetail(long mapId, String base) {
		JsonObject map = find("maps", "id", mapId);
		if (map == null || map.get("mapDetailId").getAsLong() <= 0) {
			return null;
		}
		JsonObject detail = find("mapDetails", "id", map.get("mapDetailId").getAsLong());
		if (detail == null) {
			return null;
		}
		detail = detail.deepCopy();
		String link = detail.get("mapdetailLink").getAsString();
		if (link.length() > 0 && !link.startsWith("http")) {
			detail.addProperty("mapdetailLink", base + link);
		}
		return detail;
	}

	private JsonObject deployedImage(String mapKey, String sn, String base) {
		for (JsonElement e : data.getAsJsonArray("deployedImages")) {
			JsonObject d = e.getAsJsonObject();
			if (d.get("mapKey").getAsString().equals(mapKey)
					&& d.get("midarelSN").getAsString().equals(sn)) {
				JsonObject o = new JsonObject();
				o.addProperty("deployedImageUrl", base + d.get("image").getAsString());
				o.add("scaleX", d.get("scaleX"));
				o.add("scaleY", d.get("scaleY"));
				o.add("midarelPosX", d.get("midarelPosX"));
				o.add("midarelPosY", d.get("midarelPosY"));
				return o;
			}
		}
		return null;
	}

	private JsonObject message(long id, String base) {
		JsonObject m = find("messages", "id", id);
		if (m == null) {
			return null;
		}
		m = m.deepCopy();
		m.addProperty("messageUrl", base + "page/message.html?id=" + id);
		return m;
	}

	/** An HTML page, or null when there is none at that path. */
	private String page(String path, Map<String, String> q) {
		if (path.startsWith("adv/") && path.endsWith(".html")) {
			String id = path.substring("adv/".length(), path.length() - ".html".length());
			JsonObject a;
			try {
				a = find("adverts", "id", Long.parseLong(id));
			} catch (NumberFormatException e) {
				return null;
			}
			return a == null ? null : html(a.get("advTitle").getAsString(),
					"<p>" + esc(a.get("advContent").getAsString()) + "</p>");
		}
		if (path.equals("page/news.html")) {
			JsonObject n = find("news", "id", longParam(q, "id"));
			return n == null ? null : html(n.get("newsTitle").getAsString(),
					"<p>" + esc(n.get("newsTime").getAsString()) + "</p><p>"
					+ esc(n.get("newsContent").getAsString()) + "</p>");
		}
		if (path.equals("page/message.html")) {
			JsonObject m = find("messages", "id", longParam(q, "id"));
			return m == null ? null : html(m.get("messageTitle").getAsString(),
					"<p>" + esc(m.get("messageTime").getAsString()) + "</p><p>"
					+ esc(m.get("messageContent").getAsString()) + "</p>");
		}
		if (path.equals("page/caseQuery.html")) {
			String password = param(q, "password");
			StringBuilder stars = new StringBuilder();
			for (int i = 0; i < password.length(); i++) {
				stars.append('*');
			}
			return html("案件查询", "<p>案号：" + esc(param(q, "caseNumber")) + "</p><p>查询密码："
					+ stars + "</p>");
		}
		JsonObject p = data.getAsJsonObject("pages").getAsJsonObject(path);
		return p == null ? null : html(p.get("title").getAsString(), p.get("body").getAsString());
	}

	/* ---------------------------------------------------------------- helpers */

	/** The first entry of a data array whose field equals the value (a number or a string). */
	private JsonObject find(String array, String field, Object value) {
		for (JsonElement e : data.getAsJsonArray(array)) {
			JsonObject o = e.getAsJsonObject();
			JsonElement v = o.get(field);
			if (v == null) {
				continue;
			}
			if (value instanceof Long ? v.getAsLong() == (Long) value : v.getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.length() == 0) {
			InetSocketAddress local = ex.getLocalAddress();
			host = local.getAddress().getHostAddress() + ":" + local.getPort();
		}
		return host;
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return q;
	}

	private static String param(Map<String, String> q, String name) {
		String v = q.get(name);
		return v == null ? "" : v;
	}

	private static long longParam(Map<String, String> q, String name) {
		try {
			return Long.parseLong(param(q, name));
		} catch (NumberFormatException e) {
			throw new BadRequest("parameter " + name + " must be a number");
		}
	}

	private void sendJsonOrNotFound(HttpExchange ex, JsonElement body) throws IOException {
		if (body == null) {
			notFound(ex);
		} else {
			sendJson(ex, body);
		}
	}

	private void sendJson(HttpExchange ex, JsonElement body) throws IOException {
		sendText(ex, 200, "application/json", gson.toJson(body));
	}

	private static void notFound(HttpExchange ex) throws IOException {
		sendText(ex, 404, "text/plain", "Not found");
	}

	private static void sendText(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type + "; charset=UTF-8", text.getBytes("UTF-8"));
	}

	private void sendPicture(HttpExchange ex, String name) throws IOException {
		InputStream in = name.contains("/") ? null
				: BackendServer.class.getResourceAsStream("/server/" + name);
		if (in == null) {
			notFound(ex);
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			send(ex, 200, "image/png", out.toByteArray());
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A request whose parameters cannot be used: answered with 400. */
	private static class BadRequest extends RuntimeException {
		private static final long serialVersionUID = 1L;

		BadRequest(String message) {
			super(message);
		}
	}
}
