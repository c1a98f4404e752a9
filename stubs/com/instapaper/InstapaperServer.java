// Stand-in for Instapaper's API server: xAuth, the account and bookmarks, each request's OAuth 1.0 signature checked.
package com.instapaper;

import cn.sharesdk.framework.utils.a;

import com.mob.tools.network.KVPair;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstapaperServer implements HttpHandler {
	private final String consumerKey;
	private final String consumerSecret;
	private final List<String[]> accounts = new ArrayList<String[]>();
	private final HashMap<String, String[]> tokens = new HashMap<String, String[]>();
	private final HashMap<String, List<String>> bookmarks = new HashMap<String, List<String>>();
	private int lastBookmarkId;

	public InstapaperServer(String consumerKey, String consumerSecret, String... accounts) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		for (String account : accounts) {
			this.accounts.add(account.split(":", 2));
		}
	}

	public static void main(String[] args) throws Exception {
		int port = new InstapaperServer(args[1], args[2], Arrays.copyOfRange(args, 3, args.length))
				.start(Integer.parseInt(args[0]));
		System.out.println("InstapaperServer on http://127.0.0.1:" + port);
	}

	public int start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public synchronized String bookmarks(String email) {
		return "[" + String.join(",", bookmarks.getOrDefault(email, new ArrayList<String>())) + "]";
	}

	/**
	 * Any request method and plain HTTP are accepted here, while Instapaper's API takes only POST
	 * requests over HTTPS.
	 */
	public synchronized void handle(HttpExchange ex) {
		int status = 200;
		String answer;
		try {
			String path = ex.getRequestURI().getPath();
			List<KVPair> signed = new ArrayList<KVPair>();
			parseForm(ex.getRequestURI().getRawQuery(), signed);
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			HashMap<String, String> fields = new HashMap<String, String>();
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields);
			} else {
				parseForm(body, signed);
			}
			signed.forEach(p -> fields.put(p.name, p.value));
			String[] token = authenticate(ex, path, signed);
			if (token == null) {
				status = 401;
				answer = error("invalid signature, consumer or token");
			} else if (path.equals("/api/1/oauth/access_token")) {
				String email = fields.get("x_auth_username");
				String[] account = account(email);
				if (account == null || !account[1].equals(fields.get("x_auth_password"))
						|| !"client_auth".equals(fields.get("x_auth_mode"))) {
					status = 401;
					answer = "Invalid xAuth credentials.";
				} else {
					String issued = UUID.randomUUID().toString();
					String secret = UUID.randomUUID().toString();
					tokens.put(issued, new String[] {secret, email});
					answer = "oauth_token=" + issued + "&oauth_token_secret=" + secret;
				}
			} else if (token.length < 2) {
				status = 401;
				answer = error("an access token is required");
			} else if (path.equals("/api/1/account/verify_credentials")) {
				int userId = accounts.indexOf(account(token[1])) + 1;
				answer = "[{\"type\":\"user\",\"user_id\":" + userId + ",\"username\":" + quote(token[1]) + "}]";
			} else if (path.equals("/api/1/bookmarks/add")) {
				String url = fields.get("url");
				if (url == null || url.isEmpty()) {
					status = 400;
					answer = error("url is required");
				} else {
					String bookmark = "{\"type\":\"bookmark\",\"bookmark_id\":" + (++lastBookmarkId) + ",\"url\":"
							+ quote(url) + ",\"title\":" + quote(fields.get("title")) + ",\"description\":"
							+ quote(fields.get("description")) + "}";
					bookmarks.computeIfAbsent(token[1], k -> new ArrayList<String>()).add(bookmark);
					answer = "[" + bookmark + "]";
				}
			} else if (path.equals("/api/1/bookmarks/list")) {
				answer = bookmarks(token[1]);
			} else {
				status = 404;
				answer = error("not found");
			}
		} catch (Throwable t) {
			status = 400;
			answer = error(String.valueOf(t));
		}
		try {
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, bytes.length);
			ex.getResponseBody().write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ex.close();
	}

	// Returns {} for a request signed without a token, {secret, email} for a known token, else null.
	private String[] authenticate(HttpExchange ex, String path, List<KVPair> signed) throws Throwable {
		List<KVPair> params = new ArrayList<KVPair>(signed);
		HashMap<String, String> oauth = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"")
				.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
		while (m.find()) {
			KVPair p = new KVPair(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			oauth.put(p.name, p.value);
			if (!p.name.equals("oauth_signature")) {
				params.add(p);
			}
		}
		String[] token = oauth.containsKey("oauth_token") ? tokens.get(oauth.get("oauth_token")) : new String[0];
		if (!consumerKey.equals(oauth.get("oauth_consumer_key")) || token == null) {
			return null;
		}
		String expected = a.signature(ex.getRequestMethod(), "https://www.instapaper.com" + path, params,
				consumerSecret, token.length > 0 ? token[0] : "");
		return MessageDigest.isEqual(expected.getBytes(), String.valueOf(oauth.get("oauth_signature")).getBytes())
				? token : null;
	}

	private String[] account(String email) {
		for (String[] account : accounts) {
			if (account[0].equals(email)) {
				return account;
			}
		}
		return null;
	}

	private static void parseForm(String form, List<KVPair> into) throws Exception {
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			into.add(new KVPair(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8")));
		}
	}

	private static void parseMultipart(String body, String boundary, HashMap<String, String> into) {
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headerEnd > 0 && name.find() && name.start() < headerEnd) {
				String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
				into.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * Error objects here carry only a message; Instapaper's error objects also carry a numeric
	 * error_code.
	 */
	private static String error(String message) {
		return "[{\"type\":\"error\",\"message\":" + quote(message) + "}]";
	}

	private static String quote(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return sb.append('"').toString();
	}
}
