// Stand-in for the tool library's NetworkHelper: HTTP GET and POST over HttpURLConnection.
package com.mob.tools.network;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public class NetworkHelper {
	public static class NetworkTimeOut {
	}

	/**
	 * The timeout argument is ignored, both here and in httpPost, so connections keep
	 * HttpURLConnection's default timeouts; the library's NetworkTimeOut carries connect and read
	 * timeouts that it applies to the connection.
	 */
	public String httpGet(String url, ArrayList<KVPair> params, ArrayList<KVPair> headers, NetworkTimeOut timeout)
			throws Throwable {
		String query = form(params);
		return send(open(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, headers), null);
	}

	public String httpPost(String url, ArrayList<KVPair> params, KVPair file, ArrayList<KVPair> headers,
			NetworkTimeOut timeout) throws Throwable {
		HttpURLConnection conn = open(url, headers);
		conn.setRequestMethod("POST");
		if (file == null) {
			return send(conn, form(params).getBytes(StandardCharsets.UTF_8));
		}
		String boundary = "----" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (KVPair p : params) {
			part(body, boundary, "name=\"" + p.name + "\"", p.value.getBytes(StandardCharsets.UTF_8));
		}
		File f = new File(file.value);
		part(body, boundary, "name=\"" + file.name + "\"; filename=\"" + f.getName() + "\"", Files.readAllBytes(f.toPath()));
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return send(conn, body.toByteArray());
	}

	// The system property stubs.server, when set, gives the origin to send to.
	private static HttpURLConnection open(String url, ArrayList<KVPair> headers) throws Throwable {
		String server = System.getProperty("stubs.server");
		// Unlike the library, which connects to the URL it is given, this keeps only that URL's
		// path and query and appends them to the stubs.server origin, so a call addressed to the
		// API host's bookmarks/add path reaches the same path and query on the local server.
		URL target = server == null || server.isEmpty() ? new URL(url) : new URL(server + new URL(url).getFile());
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		if (headers != null) {
			for (KVPair h : headers) {
				conn.setRequestProperty(h.name, h.value);
			}
		}
		return conn;
	}

	private static String send(HttpURLConnection conn, byte[] body) throws Throwable {
		if (body != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(body);
		}
		int status = conn.getResponseCode();
		InputStream in = status / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
		String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if (status / 100 != 2) {
			throw new Throwable(new JSONObject().put("error", answer).put("status", status).toString());
		}
		return answer;
	}

	private static String form(ArrayList<KVPair> params) throws Throwable {
		StringBuilder sb = new StringBuilder();
		for (KVPair p : params) {
			sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p.name, "UTF-8")).append('=')
					.append(URLEncoder.encode(p.value, "UTF-8"));
		}
		return sb.toString();
	}

	private static void part(ByteArrayOutputStream body, String boundary, String disposition, byte[] content)
			throws Throwable {
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}
}
