// Stand-in for the framework's OAuth 1.0 signer (HMAC-SHA1, RFC 5849).
package cn.sharesdk.framework.utils;

import com.mob.tools.network.KVPair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class a {
	private String consumerKey;
	private String consumerSecret;
	private String token;
	private String tokenSecret;

	public void a(String consumerKey, String consumerSecret, String callback) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		token = null;
		tokenSecret = null;
	}

	public void a(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public ArrayList<KVPair> a(String url, ArrayList<KVPair> params) throws Throwable {
		return sign("POST", url, params);
	}

	public ArrayList<KVPair> b(String url, ArrayList<KVPair> params) throws Throwable {
		return sign("GET", url, params);
	}

	public ArrayList<KVPair> a(ArrayList<KVPair> oauthParams) throws Throwable {
		StringBuilder auth = new StringBuilder();
		for (KVPair p : oauthParams) {
			auth.append(auth.length() == 0 ? "OAuth " : ", ").append(encode(p.name)).append("=\"")
					.append(encode(p.value)).append('"');
		}
		ArrayList<KVPair> headers = new ArrayList<KVPair>();
		headers.add(new KVPair("Authorization", auth.toString()));
		headers.add(new KVPair("Content-Type", "application/x-www-form-urlencoded"));
		return headers;
	}

	private ArrayList<KVPair> sign(String method, String url, ArrayList<KVPair> params) throws Throwable {
		ArrayList<KVPair> oauth = new ArrayList<KVPair>();
		oauth.add(new KVPair("oauth_consumer_key", consumerKey));
		oauth.add(new KVPair("oauth_nonce", UUID.randomUUID().toString().replace("-", "")));
		oauth.add(new KVPair("oauth_signature_method", "HMAC-SHA1"));
		oauth.add(new KVPair("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		if (token != null) {
			oauth.add(new KVPair("oauth_token", token));
		}
		oauth.add(new KVPair("oauth_version", "1.0"));

		ArrayList<KVPair> signed = new ArrayList<KVPair>(oauth);
		signed.addAll(params);
		oauth.add(new KVPair("oauth_signature", signature(method, url, signed, consumerSecret, tokenSecret)));
		return oauth;
	}

	public static String signature(String method, String url, List<KVPair> params, String consumerSecret,
			String tokenSecret) throws Throwable {
		ArrayList<String[]> pairs = new ArrayList<String[]>();
		for (KVPair p : params) {
			pairs.add(new String[] {encode(p.name), encode(p.value)});
		}
		pairs.sort(Comparator.comparing((String[] p) -> p[0]).thenComparing(p -> p[1]));
		StringBuilder normalized = new StringBuilder();
		for (String[] p : pairs) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
		}
		String base = method + "&" + encode(url) + "&" + encode(normalized.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
	}
	private static String encode(String s) throws Throwable {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
