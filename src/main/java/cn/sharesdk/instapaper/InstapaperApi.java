/*
 * Holds one process-wide object that signs Instapaper REST calls with OAuth and opens the login
 * page for authorization. setConsumerKeys and setAccessToken load credentials into oauthSigner.
 * Each request method signs its parameters to get the auth pairs, sends them through the request
 * client or NetworkHelper, and parses a non-empty JSON reply into a map with Hashon. An empty or
 * null reply gives null.
 */
package cn.sharesdk.instapaper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.a.a;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.b;
import cn.sharesdk.framework.authorize.e;
import cn.sharesdk.framework.b_2;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** 操作Instapaper的辅助类 */
public class InstapaperApi extends b_2{
	/**
	 * Created by the first getInstance call and reused after that. Later platform arguments are
	 * ignored, so every caller shares the same keys, token and listener.
	 */
	private static InstapaperApi instance;

	private cn.sharesdk.framework.utils.a oauthSigner;
	private a requestClient;
	private AuthorizeListener authorizeListener;

	public static InstapaperApi getInstance(Platform platform) {
		if (instance == null) {
			instance = new InstapaperApi(platform);
		}
		return instance;
	}

	private InstapaperApi(Platform platform) {
		super(platform);
		oauthSigner = new cn.sharesdk.framework.utils.a();
		requestClient = a.a();
	}

	public void setConsumerKeys(String ckey, String cksec) {
		oauthSigner.a(ckey, cksec, "");
	}

	public void setAccessToken(String token, String tksec) {
		oauthSigner.a(token, tksec);
	}

	public String getRedirectUri() {
		return "instapaper://none/";
	}
	
	public String getAuthorizeUrl() {
		return "instapaper://auth/";
	}
	
	public b getAuthorizeWebviewClient(e authPage) {
		return new InstapaperWebClient(authPage);
	}
	
	/**
	 * The listener is stored before the page is built, so getAuthorizeListener returns it while
	 * the page is open.
	 */
	protected void startAuthorize(AuthorizeListener listener) {
		authorizeListener = listener;
		InstapaperAuthPage page = new InstapaperAuthPage();
		page.a(authorizeListener);
		page.a(this);
	}

	/** 获取回调监听器 */
	public AuthorizeListener getAuthorizeListener() {
		return authorizeListener;
	}

	/** 设置授权监听器并开始授权 */
	public void setAuthorizeListener(AuthorizeListener listener) {
		startAuthorize(listener);
	}

	/**
	 * 使用xAuth方式申请accessToken
	 * 
	 * @param account
	 *            用户名
	 * @param pwd
	 *            密码
	 * @return 成功时key为data的值是服务器返回的字符串；
	 *         服务器以JSON返回含status的错误时包含key为status的值；
	 *         其他错误时包含key为error的错误信息
	 */
	public HashMap<String, String> requestAccessToken(String account,
			String pwd) {
		// Nothing is thrown to the caller: each outcome becomes one key in the map, and the web
		// client checks error, then status, then data.
		HashMap<String, String> result = new HashMap<String, String>();

		try {
			String url = "https://www.instapaper.com/api/1/oauth/access_token";
			ArrayList<KVPair> params = new ArrayList<KVPair>();
			params.add(new KVPair("x_auth_username", account));
			params.add(new KVPair("x_auth_password", pwd));
			params.add(new KVPair("x_auth_mode", "client_auth"));
			// The x_auth pairs are signed together with the URL, and the same pairs are also
			// passed to the client as params.
			ArrayList<KVPair> rps = oauthSigner.a(url, params);
			ArrayList<KVPair> auth = oauthSigner.a(rps);
			String response = requestClient.a(url, params, null, auth,
					"/api/1/oauth/access_token", c());
			result.put("data", response);
		} catch (Throwable t) {
			String msg = t.getMessage();
			// A message is read as JSON only when it starts with {" and ends with }. For example,
			// {"status":401} yields status "401", which the login page shows with its wrong email
			// or password text.
			if (msg != null && msg.startsWith("{\"") && msg.endsWith("}")) {
				Hashon h = new Hashon();
				HashMap<String, Object> errorMap = h.fromJson(msg);
				if (errorMap.containsKey("status")) {
					result.put("status", String.valueOf(errorMap.get("status")));
					return result;
				}
			}

			// Appending an empty string stores a null message as the text "null" rather than as a
			// null value.
			result.put("error", t.getMessage() + "");
		}

		return result;
	}

	/**
	 * 测试你的授权令牌是否可用
	 * 
	 * @param acc
	 *            账号
	 * @return 授权成功返回用户信息
	 * @throws Throwable
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> verifyCredentials(String acc)
			throws Throwable {
		String url = "https://www.instapaper.com/api/1/account/verify_credentials";
		ArrayList<KVPair> params = new ArrayList<KVPair>();
		// Signed with oauthSigner.b instead of a, and auth goes in the third slot of the client
		// call, unlike the bookmark and access-token calls.
		ArrayList<KVPair> rps = oauthSigner.b(url, params);
		ArrayList<KVPair> auth = oauthSigner.a(rps);
		String response = requestClient.a(url, params, auth, null,
				"/api/1/account/verify_credentials", c());
		if (response != null && response.length() > 0) {
			Hashon h = new Hashon();
			return h.fromJson(response);
		}

		return null;
	}

	/**
	 * 添加一条书签
	 * 
	 * @param uri
	 *            链接地址
	 * @param title
	 *            标题
	 * @param description
	 *            描述
	 * @return 服务器返回的结果
	 * @throws Throwable
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> addBookmark(String uri, String title, String description) throws Throwable {
		String url = "https://www.instapaper.com/api/1/bookmarks/add";
		ArrayList<KVPair> params = new ArrayList<KVPair>();
		params.add(new KVPair("description", description));
		params.add(new KVPair("title", title));
		params.add(new KVPair("url", uri));
		ArrayList<KVPair> rps = oauthSigner.a(url, params);
		ArrayList<KVPair> auth = oauthSigner.a(rps);
		String response = requestClient.a(url, params,
				null, auth, "/api/1/bookmarks/add", c());
		if (response != null && response.length() > 0) {
			Hashon h = new Hashon();
			return h.fromJson(response);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> sendRequest(String url, String method, HashMap<String, Object> data, HashMap<String, String> files) throws Throwable {
		// Nothing is sent when method is null. A method other than GET or POST, in any letter
		// case, also sends nothing, because response stays null.
		if (method == null) {
			return null;
		}
		
		ArrayList<KVPair> params = new ArrayList<KVPair>();
		// String.valueOf turns each value into text, so a null value is sent as "null".
		if (data != null && data.size() > 0) {
			Set<Map.Entry<String, Object>> dataSet = data.entrySet();
			for (Map.Entry<String, Object> d : dataSet) {
				params.add(new KVPair(d.getKey(), String.valueOf(d.getValue())));
			}
		}
		KVPair file = null;
		if (files != null && files.size() > 0) {
			Set<Map.Entry<String, String>> fileSet = files.entrySet();
			for (Map.Entry<String, String> f : fileSet) {
				file = new KVPair(f.getKey(), f.getValue());
			}
		}
		
		String response = null;
		NetworkHelper.NetworkTimeOut timeout = null;
		if ("GET".equals(method.toUpperCase())) {
			ArrayList<KVPair> rps = oauthSigner.b(url, params);
			ArrayList<KVPair> auth = oauthSigner.a(rps);
			response = new NetworkHelper().httpGet(url, params, auth, timeout);
		} else if ("POST".equals(method.toUpperCase())) {
			ArrayList<KVPair> rps = null;
			ArrayList<KVPair> baseParams = null;
			ArrayList<KVPair> auth = null;
			// When files are given, the signature covers an empty parameter list and the auth pair
			// at index 1 is removed. Without files, the form parameters are signed.
			if (files != null && files.size() > 0) {
				baseParams = new ArrayList<KVPair>();
				rps = oauthSigner.a(url, baseParams);
				auth = oauthSigner.a(rps);
				auth.remove(1);
			} else {
				rps = oauthSigner.a(url, params);
				auth = oauthSigner.a(rps);
			}
			response = new NetworkHelper().httpPost(url, params, file, auth, timeout);
		}
		
		if (response != null && response.length() > 0) {
			Hashon h = new Hashon();
			return h.fromJson(response);
		}

		return null;
	}

}
