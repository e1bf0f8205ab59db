// Stand-in for the event back-end: OAuth2 tokens and the /api paths the app posts to, kept in memory, loaded from a JSON data file.
package com.valreren.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings("unchecked")
public class ApiServer {

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	static final int PER_PAGE = 25;

	private final HttpServer http;
	private final File dir;
	private final Map<String, Object> conf;
	private final String defaultLang, clientId, clientSecret, appPassword, salt;
	private final long tokenLifetime;
	private final Map<String, Map<String, Object>> contents = new HashMap<>();
	private final Map<String, Map<String, Object>> events = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> attendees = new LinkedHashMap<>();
	private final List<Map<String, Object>> comments, questions, threads, notifications;
	private final Map<String, Object> gallery;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, Session> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
	private final Map<String, Map<String, Object>> devices = new HashMap<>(), surveyAnswers = new HashMap<>();
	private long nextId = 1000;

	static class Session {
		String attendeeId, access, refresh;
		boolean appPassword;
		long expiresAt;
	}

	static class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class Out {
		final Object content, metadata;

		Out(Object content, Object metadata) {
			this.content = content;
			this.metadata = metadata;
		}
	}

	static class Req {
		String[] seg;
		Map<String, String> p = new LinkedHashMap<>();
		Session s;
		String lang, base;

		String p(String key) {
			String v = p.get(key);
			return v == null || v.isEmpty() ? null : v;
		}

		String need(String key) {
			String v = p(key);
			if (v == null) {
				throw new ApiError(400, "Missing " + key);
			}
			return v;
		}
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("API stand-in on http://localhost:" + server.getPort());
	}

	public static ApiServer start(int port, File dataFile) throws IOException {
		return new ApiServer(port, dataFile);
	}

	private ApiServer(int port, File dataFile) throws IOException {
		dir = dataFile.getAbsoluteFile().getParentFile();
		conf = GSON.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Map.class);
		defaultLang = str(conf.getOrDefault("default_language", "en"));
		clientId = str(conf.get("client_id"));
		clientSecret = str(conf.get("client_secret"));
		appPassword = str(conf.get("app_password"));
		salt = str(conf.getOrDefault("external_hash_salt", ""));
		tokenLifetime = num(conf.getOrDefault("token_lifetime", 3600L));
		comments = list(conf.get("comments"));
		questions = list(conf.get("questions"));
		threads = list(conf.get("threads"));
		notifications = list(conf.get("notifications"));
		gallery = conf.get("gallery") == null ? new HashMap<>() : (Map<String, Object>) conf.get("gallery");
		for (Map<String, Object> e : list(conf.get("events"))) {
			events.put(str(e.get("id")), e);
			for (Map<String, Object> a : list(data(e, defaultLang).get("attendees"))) {
				Map<String, Object> copy = new LinkedHashMap<>(a);
				List<Object> ev = (List<Object>) copy.computeIfAbsent("events_to_assist", k -> new ArrayList<>());
				if (!ev.contains(e.get("id"))) {
					ev.add(e.get("id"));
				}
				attendees.putIfAbsent(str(a.get("id")), copy);
			}
		}
		for (Map<String, Object> a : list(conf.get("attendees"))) {
			attendees.computeIfAbsent(str(a.get("id")), k -> new LinkedHashMap<>()).putAll(a);
		}
		for (Map<String, Object> t : threads) {
			t.put("read_by", new HashSet<>((List<Object>) t.getOrDefault("read_by", new ArrayList<>())));
		}
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		int code = 200;
		Object body;
		try {
			synchronized (this) {
				if (path.startsWith("/uploads/") || path.startsWith("/files/")) {
					serveFile(ex, path);
					return;
				}
				Req r = request(ex);
				if (path.startsWith("/oauth/")) {
					body = token(ex, r);
				} else if (path.startsWith("/api/")) {
					Object out = api(ex, r);
					body = out instanceof Out ? envelope(200, null, ((Out) out).content, ((Out) out).metadata) : envelope(200, null, out, null);
				} else {
					throw new ApiError(404, "Not found");
				}
			}
		} catch (ApiError e) {
			code = e.code;
			body = envelope(e.code, e.getMessage(), null, null);
			// Token errors keep the HTTP code they were thrown with, so a rejected grant answers
			// 401 with invalid_grant and an unsupported grant type answers 400 with
			// invalid_request. The OAuth2 token endpoint instead answers 400 for invalid_grant and
			// names the last case unsupported_grant_type.
			if (path.startsWith("/oauth/")) {
				((Map<String, Object>) body).put("error", e.code == 400 ? "invalid_request" : e.getMessage().equals("Invalid client") ? "invalid_client" : "invalid_grant");
				((Map<String, Object>) body).put("error_description", e.getMessage());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			body = envelope(500, String.valueOf(e), null, null);
		}
		send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private Req request(HttpExchange ex) throws IOException {
		Req r = new Req();
		parseForm(ex.getRequestURI().getRawQuery(), r.p);
		parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.p);
		String lang = r.p("device[language]");
		r.lang = lang == null ? defaultLang : lang.substring(0, Math.min(2, lang.length())).toLowerCase();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.base = "http://" + (host != null ? host : "localhost:" + getPort());
		String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		r.seg = path.split("/");
		return r;
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static Map<String, Object> envelope(int code, String message, Object content, Object metadata) {
		Map<String, Object> status = new LinkedHashMap<>();
		status.put("code", code);
		status.put("message", message);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("content", content);
		m.put("metadata", metadata);
		m.put("data", null);
		return m;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] bytes = uploads.get(path);
		if (bytes == null && path.startsWith("/files/") && conf.get("files_dir") != null && !path.contains("..")) {
			File f = new File(new File(dir, str(conf.get("files_dir"))), path.substring("/files/".length()));
			bytes = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		} else {
			String type = java.net.URLConnection.guessContentTypeFromName(path);
			send(ex, 200, type != null ? type : "application/octet-stream", bytes);
		}
	}

	// ---- OAuth2 ----

	private Map<String, Object> token(HttpExchange ex, Req r) {
		String id = r.p("client_id"), secret = r.p("client_secret");
		String basic = ex.getRequestHeaders().getFirst("Authorization");
		if (id == null && basic != null && basic.startsWith("Basic ")) {
			// The Basic credentials are split at the first colon but not form-decoded. OAuth2
			// client authentication form-encodes the client id and secret before joining them, so
			// in this stub an id or secret with reserved characters matches only when sent
			// unencoded.
			String[] pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			id = pair[0];
			secret = pair.length > 1 ? pair[1] : null;
		}
		if (!Objects.equals(clientId, id) || !Objects.equals(clientSecret, secret)) {
			throw new ApiError(401, "Invalid client");
		}
		Session s = new Session();
		if (appPassword != null && r.p("global_password") != null) {
			if (!appPassword.equals(r.p("global_password"))) {
				throw new ApiError(401, "Invalid app password");
			}
			s.appPassword = true;
		}
		String grant = String.valueOf(r.p("grant_type"));
		if (grant.equals("password")) {
			Map<String, Object> a = findAccount(r.need("username"));
			if (a == null || !Objects.equals(str(a.get("password")), r.p("password"))) {
				throw new ApiError(401, "Invalid credentials");
			}
			if (Boolean.FALSE.equals(a.get("active"))) {
				throw new ApiError(401, "Account not activated");
			}
			a.put("has_logged", true);
			s.attendeeId = str(a.get("id"));
		} else if (grant.equals("refresh_token")) {
			Session old = refreshTokens.remove(r.need("refresh_token"));
			if (old == null) {
				throw new ApiError(401, "Invalid refresh token");
			}
			tokens.remove(old.access);
			s.attendeeId = old.attendeeId;
			s.appPassword |= old.appPassword;
		} else if (!grant.equals("client_credentials")) {
			throw new ApiError(400, "Unsupported grant type");
		}
		s.access = UUID.randomUUID().toString();
		// This stub issues a refresh token for every grant, client_credentials included, whereas
		// OAuth2 advises against issuing one for the client credentials grant.
		s.refresh = UUID.randomUUID().toString();
		s.expiresAt = System.currentTimeMillis() + tokenLifetime * 1000;
		tokens.put(s.access, s);
		refreshTokens.put(s.refresh, s);
		Map<String, Object> m = envelope(200, null, null, null);
		m.put("access_token", s.access);
		m.put("refresh_token", s.refresh);
		m.put("expires_in", tokenLifetime);
		m.put("token_type", "bearer");
		return m;
	}

	/** The attendee who can log in with this email or id (one with a password). */
	private Map<String, Object> findAccount(String username) {
		Map<String, Object> a = byEmail(username) != null ? byEmail(username) : attendees.get(username);
		return a != null && a.get("password") != null ? a : null;
	}

	private Map<String, Object> byEmail(String email) {
		for (Map<String, Object> a : attendees.values()) {
			if (email.equalsIgnoreCase(String.valueOf(a.get("email")))) {
				return a;
			}
		}
		return null;
	}

	// ---- API ----

	private Object api(HttpExchange ex, Req r) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		// Only the exact prefix "Bearer " is accepted. HTTP treats authentication scheme names as
		// case-insensitive, so in this stub a header starting with "bearer " gets the 401 below.
		r.s = h != null && h.startsWith("Bearer ") ? tokens.get(h.substring(7).trim()) : null;
		if (r.s == null) {
			throw new ApiError(401, "Invalid token");
		}
		if (System.currentTimeMillis() >= r.s.expiresAt) {
			throw new ApiError(401, "Token expired");
		}
		String[] s = r.seg;
		String area = s.length > 1 ? s[1] : "", action = s.length > 2 ? s[2] : "";
		String arg = s.length > 3 ? s[3] : null;
		boolean open = s.length == 3 && (area + "/" + action).matches("sync/app-config|device/register|attendee/(create|create-external|resend-registration-email)");
		if (!open && r.s.attendeeId == null) {
			if (truthy(app(r).get("has_app_password")) && appPassword != null && !r.s.appPassword) {
				throw new ApiError(401, "App password required");
			}
			if (truthy(app(r).get("private_app"))) {
				throw new ApiError(401, "Login required");
			}
		}
		switch (area + "/" + action + (arg == null ? "" : "/*")) {
			case "sync/app-config":
				return app(r);
			case "event/":
				List<Object> list = new ArrayList<>();
				for (String id : events.keySet()) {
					if (published(id)) {
						list.add(event(id, r.lang));
					}
				}
				return list;
			case "event/info/*":
				return event(access(r, arg), r.lang);
			case "event/redeem-code/*":
				for (Map<String, Object> e : events.values()) {
					if (arg.equals(e.get("preview_code"))) {
						return event(str(e.get("id")), r.lang);
					}
				}
				throw new ApiError(404, "Invalid code");
			case "event/attend/*":
			case "event/unattend/*":
				String ev = access(r, arg);
				Map<String, Object> me = me(r);
				List<Object> attending = (List<Object>) me.computeIfAbsent("events_to_assist", k -> new ArrayList<>());
				attending.remove(ev);
				if (action.equals("attend")) {
					attending.add(ev);
				}
				return touch(me);
			case "sync/sync/*":
				Map<String, Object> content = new LinkedHashMap<>(content(events.get(access(r, arg)), r.lang));
				Map<String, Object> data = new LinkedHashMap<>((Map<String, Object>) content.get("data"));
				data.put("event", event(arg, r.lang));
				data.put("notifications", notifications(arg, r.lang));
				content.put("data", data);
				return content;
			case "sync/check/*":
				return map("id", access(r, arg), "version", event(arg, r.lang).get("version"));
			case "device/register":
			case "device/register-app-event/*":
			case "device/unregister-app-event/*":
				return device(r, action, arg);
			case "survey/fill":
				return survey(r);
			case "attendee/create":
			case "attendee/create-external":
				return register(r, action.endsWith("external"));
			case "attendee/profile":
				return attendee(me(r));
			case "attendee/profile/*":
				return updateProfile(r);
			case "attendee/resend-registration-email":
				Map<String, Object> account = findAccount(r.need("email"));
				if (account == null) {
					throw new ApiError(404, "Unknown email");
				}
				if (!Boolean.FALSE.equals(account.get("active"))) {
					throw new ApiError(400, "Account already activated");
				}
				return null;
			case "notification/check":
			case "notification/check/*":
				List<String> ids = new ArrayList<>();
				for (Map<String, Object> n : notifications(arg == null ? null : access(r, arg), r.lang)) {
					ids.add(str(n.get("id")));
				}
				return ids;
			case "message/create":
			case "message/threads":
			case "message/reply/*":
			case "message/mark-read/*":
				return message(r, action, arg);
		}
		if (area.equals("attendee") && "list".equals(arg)) {
			return attendeeList(access(r, action));
		}
		if (area.equals("rating") && "create".equals(arg)) {
			return rate(r, access(r, action));
		}
		if (area.equals("comment") && arg != null) {
			return comment(r, access(r, action), arg, s.length > 4 ? s[4] : null);
		}
		if (action.equals("agenda") && s.length >= 5) {
			return questions(r, access(r, area), arg, s[4]);
		}
		if (action.equals("gallery") && s.length == 5 && s[4].equals("images")) {
			access(r, area);
			List<Map<String, Object>> images = new ArrayList<>();
			for (Map<String, Object> image : list(gallery.get(arg))) {
				images.add(new LinkedHashMap<>(image));
				images.get(images.size() - 1).put("image", String.valueOf(image.get("image")).startsWith("/") ? r.base + image.get("image") : image.get("image"));
			}
			return paged(r, images, r.base + "/" + String.join("/", s));
		}
		throw new ApiError(404, "Not found");
	}

	private Map<String, Object> app(Req r) {
		Map<String, Object> app = new LinkedHashMap<>();
		if (conf.get("app_file") != null) {
			app.putAll(load(str(conf.get("app_file")), r.lang));
		}
		if (conf.get("app") != null) {
			app.putAll((Map<String, Object>) conf.get("app"));
		}
		return app;
	}

	private Map<String, Object> load(String pattern, String lang) {
		File f = new File(dir, String.format(pattern, lang));
		if (!f.isFile()) {
			f = new File(dir, String.format(pattern, defaultLang));
		}
		return contents.computeIfAbsent(f.getPath(), k -> {
			try {
				Map<String, Object> m = GSON.fromJson(new String(Files.readAllBytes(new File(k).toPath()), StandardCharsets.UTF_8), Map.class);
				return (Map<String, Object>) m.get("content");
			} catch (IOException e) {
				throw new ApiError(500, "Cannot read " + k);
			}
		});
	}

	private Map<String, Object> content(Map<String, Object> e, String lang) {
		return e.get("sync_file") == null ? map("data", map()) : load(str(e.get("sync_file")), lang);
	}

	private Map<String, Object> data(Map<String, Object> e, String lang) {
		return (Map<String, Object>) content(e, lang).get("data");
	}

	private Map<String, Object> event(String id, String lang) {
		Map<String, Object> e = events.get(id);
		Map<String, Object> event = new LinkedHashMap<>();
		if (data(e, lang).get("event") != null) {
			event.putAll((Map<String, Object>) data(e, lang).get("event"));
		}
		if (e.get("event") != null) {
			event.putAll((Map<String, Object>) e.get("event"));
		}
		event.put("id", id);
		return event;
	}

	private boolean published(String id) {
		return num(event(id, defaultLang).getOrDefault("version", 0L)) > 0;
	}

	/** The event id, when the event exists and is published or the request carries its preview code. */
	private String access(Req r, String id) {
		Map<String, Object> e = events.get(id);
		if (e == null) {
			throw new ApiError(404, "Event not found");
		}
		if (!published(id) && (r.p("preview_code") == null || !r.p("preview_code").equals(e.get("preview_code")))) {
			throw new ApiError(403, "Invalid preview code");
		}
		return id;
	}

	private Map<String, Object> findItem(String eventId, String lang, String id, String key) {
		for (Map<String, Object> item : list(data(events.get(eventId), lang).get(key))) {
			if (id.equals(str(item.get("id")))) {
				return item;
			}
		}
		return null;
	}

	// ---- attendees ----

	private Map<String, Object> me(Req r) {
		Map<String, Object> a = r.s.attendeeId == null ? null : attendees.get(r.s.attendeeId);
		if (a == null) {
			throw new ApiError(401, "Login required");
		}
		return a;
	}

	private static Map<String, Object> attendee(Map<String, Object> a) {
		Map<String, Object> out = new LinkedHashMap<>(a);
		out.remove("password");
		out.remove("active");
		return out;
	}

	private Map<String, Object> touch(Map<String, Object> a) {
		a.put("updated_at", now());
		return attendee(a);
	}

	private List<Object> attendeeList(String eventId) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> a : attendees.values()) {
			if (list(a.get("events_to_assist"), Object.class).contains(eventId) && !Boolean.FALSE.equals(a.get("active"))) {
				list.add(attendee(a));
			}
		}
		return list;
	}

	private void fill(Map<String, Object> a, Req r) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (Map.Entry<String, String> p : r.p.entrySet()) {
			String k = p.getKey();
			if (k.matches("attendee\\[[^\\]]+\\]")) {
				k = k.substring(9, k.length() - 1);
				if (k.matches("id|ratings|events_to_assist|is_external|other_services|has_logged|active")) {
					throw new ApiError(400, "Field not allowed: " + k);
				}
				if (k.equals("email") && byEmail(p.getValue()) != null && byEmail(p.getValue()) != a) {
					throw new ApiError(409, "Email already registered");
				}
				if (!k.equals("password") || !p.getValue().isEmpty()) {
					values.put(k, p.getValue());
				}
			}
		}
		a.putAll(values);
	}

	private Map<String, Object> register(Req r, boolean external) {
		Map<String, Object> app = app(r);
		Map<String, Object> a = new LinkedHashMap<>();
		if (external) {
			String type = r.need("type");
			Map<String, Object> profile = GSON.fromJson(r.need("profile"), Map.class);
			String id = str(profile.get("id"));
			if (id == null) {
				throw new ApiError(400, "Invalid profile");
			}
			for (Map<String, Object> other : attendees.values()) {
				if (other.get("other_services") instanceof Map && id.equals(((Map<String, Object>) other.get("other_services")).get(type))) {
					a = other;
				}
			}
			if (a.isEmpty()) {
				Object pictures = profile.get("pictureUrls") instanceof Map ? ((Map<String, Object>) profile.get("pictureUrls")).get("values") : null;
				String picture = pictures == null || list(pictures, Object.class).isEmpty() ? null : str(list(pictures, Object.class).get(0));
				Object positions = profile.get("positions") instanceof Map ? ((Map<String, Object>) profile.get("positions")).get("values") : null;
				Map<String, Object> position = list(positions).isEmpty() ? map() : list(positions).get(0);
				a.put("name", profile.get("formattedName"));
				a.put("title", profile.getOrDefault("headline", position.get("title")));
				a.put("bio", profile.get("summary"));
				a.put("url", profile.get("publicProfileUrl"));
				a.put("company", position.get("company") instanceof Map ? ((Map<String, Object>) position.get("company")).get("name") : null);
				a.put("photo", picture == null ? null : map("list", picture, "detail_big", picture, "real", picture));
			}
			a.put("is_external", true);
			a.put("other_services", map(type, id));
			a.put("password", sha1(id + salt));
		} else {
			if (!truthy(app.get("allow_user_registration"))) {
				throw new ApiError(403, "Registration is closed");
			}
			r.need("attendee[password]");
			// An attendee the organiser imported (no password yet) is claimed by registering with its email.
			Map<String, Object> known = byEmail(r.need("attendee[email]"));
			if (known != null && known.get("password") != null) {
				throw new ApiError(409, "Email already registered");
			}
			a = known != null ? known : a;
			a.put("is_external", false);
			a.put("active", !truthy(app.get("registration_needs_email_validation")));
			fill(a, r);
		}
		if (a.get("id") == null) {
			a.put("id", String.valueOf(nextId++));
			a.put("has_logged", false);
			a.put("ratings", new ArrayList<>());
			List<Object> attending = new ArrayList<>();
			if (truthy(app.get("users_attend_to_event_when_registering"))) {
				for (String id : events.keySet()) {
					if (published(id)) {
						attending.add(id);
					}
				}
			}
			a.put("events_to_assist", attending);
			attendees.put(str(a.get("id")), a);
		}
		return touch(a);
	}

	private Map<String, Object> updateProfile(Req r) {
		if (!r.seg[3].equals("update")) {
			throw new ApiError(404, "Not found");
		}
		Map<String, Object> a = me(r);
		fill(a, r);
		return touch(a);
	}

	private Map<String, Object> rate(Req r, String eventId) {
		Map<String, Object> a = me(r);
		String id = r.need("object_id"), type = r.need("object_type");
		double value;
		try {
			value = Double.parseDouble(r.need("value"));
		} catch (NumberFormatException e) {
			throw new ApiError(400, "Invalid value");
		}
		if (value < 0 || value > 5) {
			throw new ApiError(400, "Invalid value");
		}
		List<Map<String, Object>> ratings = list(a.computeIfAbsent("ratings", k -> new ArrayList<>()));
		ratings.removeIf(x -> id.equals(x.get("object_id")) && type.equals(x.get("object_type")));
		Map<String, Object> rating = map("object_id", id, "object_type", type, "value", value, "event_id", eventId);
		ratings.add(rating);
		touch(a);
		return rating;
	}

	// ---- comments ----

	private Object comment(Req r, String eventId, String action, String agendaId) {
		List<Map<String, Object>> wall = new ArrayList<>();
		for (Map<String, Object> c : comments) {
			if (eventId.equals(str(c.get("event_id"))) && Objects.equals(agendaId, str(c.get("agenda_id")))) {
				wall.add(c);
			}
		}
		wall.sort((x, y) -> Long.compare(num(x.get("created_at")), num(y.get("created_at"))));
		Long lastCheck = r.p("last_check") == null ? null : Long.valueOf(r.p("last_check"));
		switch (action) {
			case "list":
				return rendered(paged(r, wall, null), r);
			case "new_comments":
			case "nb-unread":
				List<Map<String, Object>> fresh = new ArrayList<>();
				for (Map<String, Object> c : wall) {
					boolean own = action.equals("nb-unread") && Objects.equals(r.s.attendeeId, str(c.get("attendee_id")));
					if ((lastCheck == null || num(c.get("created_at")) > lastCheck) && !own) {
						fresh.add(c);
					}
				}
				return action.equals("nb-unread") ? (Object) fresh.size() : rendered(new Out(fresh, null), r);
			case "images":
				List<Map<String, Object>> withImage = new ArrayList<>();
				for (Map<String, Object> c : wall) {
					if (c.get("image_path") != null) {
						withImage.add(0, c);
					}
				}
				return rendered(paged(r, withImage, r.base + "/" + String.join("/", r.seg)), r);
			case "create":
				if (Boolean.FALSE.equals(event(eventId, r.lang).get("allows_comments"))) {
					throw new ApiError(403, "Comments are closed");
				}
				Map<String, Object> item = agendaId == null ? map() : findItem(eventId, r.lang, agendaId, "agenda_items");
				if (item == null) {
					throw new ApiError(404, "Agenda item not found");
				}
				if (Boolean.FALSE.equals(item.get("allows_comments"))) {
					throw new ApiError(403, "Comments are closed");
				}
				Map<String, Object> c = map("id", String.valueOf(nextId++), "event_id", eventId, "agenda_id", agendaId,
						"attendee_id", me(r).get("id"), "body", r.p("comment[body]"), "created_at", now());
				String image = r.p("comment[image][data]");
				if (image != null) {
					String mime = r.p("comment[image][mime_type]") == null ? "image/jpeg" : r.p("comment[image][mime_type]");
					String path = "/uploads/comments/" + c.get("id") + "." + mime.substring(mime.indexOf('/') + 1);
					try {
						uploads.put(path, Base64.getMimeDecoder().decode(image));
					} catch (IllegalArgumentException e) {
						throw new ApiError(400, "Invalid image");
					}
					c.put("image_path", path);
					c.put("image_mime", mime);
				}
				if (c.get("body") == null && image == null) {
					throw new ApiError(400, "Empty comment");
				}
				comments.add(c);
				return renderComment(c, r);
		}
		throw new ApiError(404, "Not found");
	}

	private Out rendered(Out page, Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : (List<Map<String, Object>>) page.content) {
			out.add(renderComment(c, r));
		}
		return new Out(out, page.metadata);
	}

	private Map<String, Object> renderComment(Map<String, Object> c, Req r) {
		Map<String, Object> author = attendees.getOrDefault(str(c.get("attendee_id")), map());
		Object photo = author.get("photo") instanceof Map ? ((Map<String, Object>) author.get("photo")).get("list") : author.get("photo");
		return map("id", str(c.get("id")), "body", c.get("body"), "image", c.get("image_path") == null ? null : r.base + c.get("image_path"),
				"created_at", c.get("created_at"), "agenda_id", c.get("agenda_id"), "author_id", c.get("attendee_id"),
				"author_name", author.get("name"), "author_photo", photo);
	}

	/** Page 1 holds the last per_page items of the list; with nextUrl, page 1 is the first ones and metadata.next_url points at the following page. */
	private Out paged(Req r, List<Map<String, Object>> all, String nextUrl) {
		int per = r.p("per_page") == null ? PER_PAGE : Math.max(1, Math.min(100, Integer.parseInt(r.p("per_page"))));
		int page = r.p("page") == null ? 1 : Math.max(1, Integer.parseInt(r.p("page")));
		int total = all.size(), pages = Math.max(1, (total + per - 1) / per);
		List<Map<String, Object>> items;
		if (nextUrl == null) {
			int to = Math.max(0, total - (page - 1) * per);
			items = all.subList(Math.max(0, to - per), to);
		} else {
			items = all.subList(Math.min(total, (page - 1) * per), Math.min(total, page * per));
		}
		Map<String, Object> meta = map("page", page, "per_page", per, "page_count", pages, "total", total);
		if (nextUrl != null) {
			meta.put("next_url", page < pages ? nextUrl + "?page=" + (page + 1) : null);
		}
		return new Out(new ArrayList<>(items), meta);
	}

	// ---- agenda questions ----

	private Object questions(Req r, String eventId, String agendaId, String action) {
		Map<String, Object> item = findItem(eventId, r.lang, agendaId, "agenda_items");
		if (item == null) {
			throw new ApiError(404, "Agenda item not found");
		}
		if (action.equals("questions")) {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> q : questions) {
				if (eventId.equals(str(q.get("event_id"))) && agendaId.equals(str(q.get("agenda_id")))) {
					list.add(q);
				}
			}
			return list;
		}
		if (!action.equals("question") || !"create".equals(r.seg[r.seg.length - 1])) {
			throw new ApiError(404, "Not found");
		}
		Object from = item.get("questions_date_from"), to = item.get("questions_date_to");
		if (!truthy(item.get("has_questions")) || from != null && now() < num(from) || to != null && now() > num(to)) {
			throw new ApiError(403, "Questions are closed");
		}
		String body = r.need("question[body]"), speaker = r.p("question[speaker]");
		if (speaker != null && item.get("speakers") != null && !ids(item.get("speakers")).contains(speaker)) {
			throw new ApiError(400, "Unknown speaker");
		}
		String name = r.p("question[full_name]");
		if (name == null && r.s.attendeeId != null) {
			name = str(me(r).get("name"));
		}
		Map<String, Object> q = map("id", String.valueOf(nextId++), "event_id", eventId, "agenda_id", agendaId, "body", body,
				"full_name", name, "speaker_id", speaker, "created_at", now());
		questions.add(q);
		return q;
	}

	// ---- messages ----

	private Object message(Req r, String action, String threadId) {
		if (Boolean.FALSE.equals(app(r).get("allow_messages"))) {
			throw new ApiError(403, "Messages are disabled");
		}
		String me = str(me(r).get("id"));
		Map<String, Object> t = null;
		if (threadId != null) {
			for (Map<String, Object> x : threads) {
				if (threadId.equals(str(x.get("id")))) {
					t = x;
				}
			}
			if (t == null || !list(t.get("participants"), Object.class).contains(me)) {
				throw new ApiError(404, "Thread not found");
			}
		}
		switch (action) {
			case "threads":
				List<Map<String, Object>> mine = new ArrayList<>();
				for (Map<String, Object> x : threads) {
					if (list(x.get("participants"), Object.class).contains(me)) {
						mine.add(0, thread(x, me));
					}
				}
				mine.sort((x, y) -> Long.compare(num(y.get("updated_at")), num(x.get("updated_at"))));
				return mine;
			case "create":
				String to = r.need("message[recipient]");
				if (!attendees.containsKey(to) || to.equals(me)) {
					throw new ApiError(404, "Recipient not found");
				}
				t = map("id", String.valueOf(nextId++), "subject", r.p("message[subject]"), "participants", new ArrayList<>(List.of(me, to)),
						"messages", new ArrayList<>(), "read_by", new HashSet<>());
				threads.add(t);
				// falls through: the new thread gets its first message, read by its sender
			case "reply":
				String body = r.need("message[body]");
				list(t.get("messages")).add(map("id", String.valueOf(nextId++), "sender_id", me, "body", body, "created_at", now()));
				((Set<Object>) t.get("read_by")).clear();
			case "mark-read":
				((Set<Object>) t.get("read_by")).add(me);
				return thread(t, me);
		}
		throw new ApiError(404, "Not found");
	}

	/** The thread as the viewer sees it: attendee_id is the other participant, read is the viewer's read state. */
	private Map<String, Object> thread(Map<String, Object> t, String me) {
		List<Object> messages = new ArrayList<>();
		long updated = 0;
		for (Map<String, Object> m : list(t.get("messages"))) {
			messages.add(map("id", str(m.get("id")), "thread_id", str(t.get("id")), "sender_id", m.get("sender_id"), "body", m.get("body"),
					"date_send", m.get("created_at")));
			updated = Math.max(updated, num(m.get("created_at")));
		}
		String other = null;
		for (Object id : list(t.get("participants"), Object.class)) {
			other = id.equals(me) ? other : str(id);
		}
		return map("id", str(t.get("id")), "subject", t.get("subject"), "attendee_id", other,
				"read", ((Set<Object>) t.get("read_by")).contains(me), "updated_at", updated, "messages", messages);
	}

	// ---- devices, surveys, notifications ----

	private Object device(Req r, String action, String eventId) {
		String uuid = r.p("device[uuid]") != null ? r.p("device[uuid]") : r.need("device[reg_id]");
		Map<String, Object> d = devices.computeIfAbsent(uuid, k -> map("uuid", k, "reg_id", null, "events", new ArrayList<>()));
		if (r.p("device[reg_id]") != null) {
			d.put("reg_id", r.p("device[reg_id]"));
		}
		d.put("attendee_id", r.s.attendeeId);
		List<Object> evs = list(d.get("events"), Object.class);
		if (eventId != null) {
			evs.remove(access(r, eventId));
			if (action.startsWith("register")) {
				evs.add(eventId);
			}
		}
		return d;
	}

	private Object survey(Req r) {
		String id = r.need("survey[id]");
		Map<String, Object> survey = null;
		for (String ev : events.keySet()) {
			survey = survey != null ? survey : findItem(ev, r.lang, id, "surveys");
		}
		if (survey == null) {
			throw new ApiError(404, "Survey not found");
		}
		Map<String, Object> answers = new LinkedHashMap<>();
		for (Map.Entry<String, String> p : r.p.entrySet()) {
			if (p.getKey().startsWith("survey[answers][")) {
				answers.put(p.getKey().substring(16).replaceFirst("]$", ""), p.getValue());
			}
		}
		if (answers.isEmpty() || survey.get("questions") != null && !ids(survey.get("questions")).containsAll(answers.keySet())) {
			throw new ApiError(400, "Invalid answers");
		}
		String who = id + "/" + (r.s.attendeeId != null ? r.s.attendeeId : r.p("device[uuid]"));
		if (surveyAnswers.containsKey(who)) {
			throw new ApiError(409, "Survey already filled");
		}
		Map<String, Object> filled = map("id", id, "attendee_id", r.s.attendeeId, "answers", answers, "created_at", now());
		surveyAnswers.put(who, filled);
		return filled;
	}

	/** The event's notifications: those of its content and those the data file adds for it (event_id null: the app's own). */
	private List<Map<String, Object>> notifications(String eventId, String lang) {
		List<Map<String, Object>> all = new ArrayList<>();
		if (eventId != null) {
			all.addAll(list(data(events.get(eventId), lang).get("notifications")));
		}
		for (Map<String, Object> n : notifications) {
			if (Objects.equals(eventId, str(n.get("event_id")))) {
				all.add(n);
			}
		}
		return all;
	}

	// ---- helpers ----

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static List<Map<String, Object>> list(Object o) {
		return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
	}

	private static <T> List<T> list(Object o, Class<T> type) {
		return o == null ? Collections.emptyList() : (List<T>) o;
	}

	private static List<String> ids(Object items) {
		List<String> ids = new ArrayList<>();
		for (Object o : list(items, Object.class)) {
			ids.add(str(o instanceof Map ? ((Map<String, Object>) o).get("id") : o));
		}
		return ids;
	}

	private static String str(Object o) {
		return o == null ? null : o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : o.toString();
	}

	private static long num(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(o.toString());
	}

	private static boolean truthy(Object o) {
		return Boolean.TRUE.equals(o);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String sha1(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
