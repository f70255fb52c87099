// Stand-in for the app's API server (the real one can't be had here): serves the app's requests from stubs/seed.json.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
	public static final String PREFIX = "http://api.photo-service.example/";
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final String JSON = "application/json; charset=utf-8";

	static class Location { String desc; }
	static class Ticket { String code, ticketToken, type, eventId; }

	static class Event {
		String eventId, code, name, person1, person2, date, theme, titleImage, liveshow;
		Location location;
		int maxPhotoWidth;
		boolean active;
		List<String> images = new ArrayList<>();
	}

	static class Pass {
		String id, name, nickname, photo;
		List<String> tags = new ArrayList<>();
		transient double changed;
	}

	static class Item {
		String id, image;
		List<String> tags = new ArrayList<>();
		boolean vista, deleted;
		transient String eventId;
		transient byte[] bytes;
		transient double changed;
	}

	static class Seed {
		List<Event> events = new ArrayList<>();
		List<Ticket> tickets = new ArrayList<>();
		Map<String, List<Pass>> passes = new HashMap<>();
		Map<String, List<Item>> content = new HashMap<>();
	}

	static class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		ApiError(int code, String message) { super(message); this.code = code; }
	}

	record Reply(int code, String type, byte[] body) {}

	private final Path dir;
	private final Map<String, Event> events = new LinkedHashMap<>();
	private final List<Ticket> tickets = new ArrayList<>();
	private final Map<String, List<Pass>> passes = new HashMap<>();
	private final Map<String, Item> items = new LinkedHashMap<>();
	private final Set<String> appTokens = new HashSet<>();
	private final SecureRandom random = new SecureRandom();
	private double clock = 1;
	private HttpServer http;
	private ExecutorService pool;

	private ApiServer(Path dir) throws IOException {
		this.dir = dir;
		Seed seed;
		try (Reader r = Files.newBufferedReader(dir.resolve("seed.json"), StandardCharsets.UTF_8)) {
			seed = GSON.fromJson(r, Seed.class);
		}
		for (Event e : seed.events) {
			e.eventId = strip(e.eventId);
			events.put(e.eventId, e);
		}
		tickets.addAll(seed.tickets);
		seed.passes.forEach((id, list) -> {
			list.forEach(p -> p.changed = clock);
			passes.put(strip(id), new ArrayList<>(list));
		});
		seed.content.forEach((id, list) -> list.forEach(i -> {
			i.eventId = strip(id);
			i.changed = clock;
			items.put(i.id, i);
		}));
	}

	public static ApiServer start(int port) throws IOException {
		ApiServer s = new ApiServer(dataDir());
		s.pool = Executors.newCachedThreadPool();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}

	static Path dataDir() throws IOException {
		if (Files.isRegularFile(Paths.get("stubs", "seed.json"))) return Paths.get("stubs");
		String prop = System.getProperty("stub.dir");
		if (prop != null && Files.isRegularFile(Paths.get(prop, "seed.json"))) return Paths.get(prop);
		throw new FileNotFoundException("stubs/seed.json not found: run from the project root or set -Dstub.dir");
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
					ex.getRequestHeaders().getFirst("x-auth"), body);
		} catch (ApiError e) {
			r = json(e.code, obj("error", e.getMessage(), "status", e.code));
		} catch (RuntimeException | IOException e) {
			r = json(500, obj("error", String.valueOf(e), "status", 500));
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.sendResponseHeaders(r.code(), r.body().length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body());
		}
	}

	synchronized Reply route(String method, String path, Map<String, String> q, String auth, byte[] body) throws IOException {
		String p = path.replaceFirst("^/+", "");
		Object result = switch (method + " " + p) {
			case "POST apptoken" -> obj("token", mintAppToken());
			case "GET ticket" -> ticket(auth, q.get("code"));
			case "POST moderator" -> obj("eventId", strip(requireTicket(auth, strip(q.get("eventId")), true).eventId));
			case "GET event" -> eventInfo(auth, event(q));
			case "GET event/stats" -> stats(authed(auth, q).eventId);
			case "GET event/pass" -> passInfo(authed(auth, q), q.get("passId"));
			case "GET event/passes" -> passList(authed(auth, q), since(q));
			case "GET event/content" -> contentList(authed(auth, q), since(q));
			case "POST event/photo" -> upload(authed(auth, q), body);
			case "GET admin" -> admin(auth, q);
			default -> null;
		};
		if (result instanceof Reply r) return r;
		if (result != null) return json(200, result);
		if (p.startsWith("content/") && p.endsWith(".jpg")) {
			String id = p.substring("content/".length(), p.length() - ".jpg".length());
			if (method.equals("DELETE")) return json(200, delete(auth, id));
			if (method.equals("GET")) return contentBytes(id);
		}
		if (method.equals("GET") && p.startsWith("images/")) return image(p.substring("images/".length()));
		throw new ApiError(404, "unknown path: " + method + " /" + p);
	}

	private String mintAppToken() {
		String token = "app-" + hex(16);
		appTokens.add(token);
		return token;
	}

	private String hex(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	private Map<String, Object> ticket(String auth, String code) {
		if (auth == null || !(appTokens.contains(auth) || tickets.stream().anyMatch(t -> t.ticketToken.equals(auth))))
			throw new ApiError(401, "x-auth must be a known app or ticket token");
		for (Ticket t : tickets) {
			if (code != null && t.code.equalsIgnoreCase(code.trim())) {
				boolean mod = "moderator".equals(t.type);
				return obj("ticketToken", t.ticketToken, "type", t.type, "eventId", t.eventId,
						"admin_url", mod ? adminUrl(strip(t.eventId)) : null);
			}
		}
		throw new ApiError(404, "unknown code: " + code);
	}

	private Event event(Map<String, String> q) {
		Event e = events.get(strip(q.get("eventId")));
		if (e == null) throw new ApiError(404, "unknown event: " + q.get("eventId"));
		return e;
	}

	private Event authed(String auth, Map<String, String> q) {
		Event e = event(q);
		requireTicket(auth, e.eventId, false);
		return e;
	}

	private Ticket requireTicket(String auth, String eventId, boolean moderator) {
		for (Ticket t : tickets) {
			if (t.ticketToken.equals(auth) && strip(t.eventId).equals(eventId) && (!moderator || "moderator".equals(t.type))) return t;
		}
		throw new ApiError(403, "x-auth must be a " + (moderator ? "moderator " : "") + "ticket token of event " + eventId);
	}

	private Map<String, Object> eventInfo(String auth, Event e) {
		Ticket t = requireTicket(auth, e.eventId, false);
		boolean mod = "moderator".equals(t.type);
		boolean ownPass = passes.getOrDefault(e.eventId, List.of()).stream().anyMatch(p -> p.id.equals(t.ticketToken));
		List<String> images = new ArrayList<>();
		e.images.forEach(i -> images.add(imageUrl(i)));
		return obj("eventId", e.eventId, "code", e.code, "name", e.name, "maxPhotoWidth", e.maxPhotoWidth,
				"person1", e.person1, "person2", e.person2, "date", e.date, "theme", e.theme, "location", e.location,
				"pass", ownPass ? t.ticketToken : null, "images", images, "ticket", t.ticketToken,
				"titleImage", imageUrl(e.titleImage), "liveshow", e.liveshow, "active", e.active, "moderator", mod,
				"moderatorUrl", mod ? adminUrl(e.eventId) : null, "apiEventStats", stats(e.eventId));
	}

	private Map<String, Object> stats(String eventId) {
		int photos = 0, unseen = 0;
		for (Item i : items.values()) {
			if (i.eventId.equals(eventId) && !i.deleted) {
				photos++;
				if (!i.vista) unseen++;
			}
		}
		return obj("photoCount", photos, "passCount", passes.getOrDefault(eventId, List.of()).size(), "unseenCount", unseen);
	}

	private Map<String, Object> passInfo(Event e, String passId) {
		for (Pass p : passes.getOrDefault(e.eventId, List.of())) {
			if (p.id.equals(passId)) return obj("name", p.name, "nickname", p.nickname, "photo", imageUrl(p.photo));
		}
		throw new ApiError(404, "unknown pass: " + passId);
	}

	private Map<String, Object> passList(Event e, double since) {
		List<Object> list = new ArrayList<>();
		for (Pass p : passes.getOrDefault(e.eventId, List.of())) {
			if (p.changed > since) list.add(obj("id", p.id, "eventId", e.eventId, "name", p.name, "nickname", p.nickname,
					"photo", imageUrl(p.photo), "tags", p.tags));
		}
		return obj("updateTs", clock, "apiEventPassList", list);
	}

	private Map<String, Object> contentList(Event e, double since) {
		List<Object> list = new ArrayList<>();
		for (Item i : items.values()) {
			if (i.eventId.equals(e.eventId) && i.changed > since) list.add(obj("eventId", i.eventId, "url", contentUrl(i.id),
					"tags", i.tags, "vista", i.vista, "deleted", i.deleted));
		}
		return obj("updateTs", clock, "content", list);
	}

	private Map<String, Object> upload(Event e, byte[] body) {
		if (body.length == 0) throw new ApiError(400, "empty photo body");
		Item i = new Item();
		i.id = hex(12);
		i.eventId = e.eventId;
		i.bytes = body;
		i.changed = ++clock;
		items.put(i.id, i);
		return obj("url", contentUrl(i.id));
	}

	private Map<String, Object> delete(String auth, String id) {
		Item i = items.get(id);
		if (i == null) throw new ApiError(404, "unknown content: " + id);
		requireTicket(auth, i.eventId, false);
		if (!i.deleted) {
			i.deleted = true;
			i.changed = ++clock;
		}
		return obj();
	}

	private Reply contentBytes(String id) throws IOException {
		Item i = items.get(id);
		if (i == null || i.deleted) throw new ApiError(404, "unknown content: " + id);
		return i.bytes != null ? bytes(i.bytes) : image(i.image);
	}

	private Reply image(String name) throws IOException {
		Path f = dir.resolve("images").resolve(name);
		if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !Files.isRegularFile(f)) throw new ApiError(404, "unknown image: " + name);
		return bytes(Files.readAllBytes(f));
	}

	private Reply admin(String auth, Map<String, String> q) {
		if (auth == null || !appTokens.contains(auth)) throw new ApiError(401, "x-auth must be an app token");
		Event e = event(q);
		Map<String, Object> s = stats(e.eventId);
		String html = "<!DOCTYPE html>\n<html lang=\"es\"><head><meta charset=\"utf-8\"><title>Administración: " + esc(e.name)
				+ "</title></head>\n<body>\n<h1>" + esc(e.name) + "</h1>\n<p>Invitados: " + s.get("passCount") + "</p>\n<p>Fotos: "
				+ s.get("photoCount") + "</p>\n<p>Fotos sin ver: " + s.get("unseenCount") + "</p>\n<p><a href=\""
				+ esc(baseUrl() + "admin?eventId=" + e.eventId) + "&actionBack=1\">Volver</a></p>\n</body></html>\n";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private String adminUrl(String eventId) { return baseUrl() + "admin?eventId=" + eventId; }

	private static String imageUrl(String name) { return name == null ? null : PREFIX + "images/" + name; }

	private static String contentUrl(String id) { return PREFIX + "content/" + id + ".jpg"; }

	private static double since(Map<String, String> q) {
		try {
			return Double.parseDouble(q.getOrDefault("since", "0"));
		} catch (NumberFormatException ex) {
			throw new ApiError(400, "bad since: " + q.get("since"));
		}
	}

	static String strip(String eventId) { return eventId == null ? "" : eventId.replace("/", ""); }

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
			q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Reply json(int code, Object value) {
		return new Reply(code, JSON, GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply bytes(byte[] b) {
		boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		return new Reply(200, png ? "image/png" : "image/jpeg", b);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
