/*
 * Connects Instapaper to the sharing framework as one Platform, with network work going through
 * the shared InstapaperApi instance. Authorization saves the returned token pair in db and loads
 * it into the API, and checkAuthorize reloads the saved pair before later calls, so the API's keys
 * and token are set before it signs a bookmark or credentials request. Results go to listener,
 * when one is set, through onComplete, onError or onCancel. Follow, timeline and friend list are
 * reported as cancelled, and the friendship queries return null.
 */
package cn.sharesdk.instapaper;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.b.b.f;

import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Instapaper 的 ShareSDK 接入类 */
public class Instapaper extends Platform {
	/** 平台名称 */
	public static final String NAME = Instapaper.class.getSimpleName();

	private String consumerKey;
	private String consumerSecret;

	public Instapaper(Context context) {
		super(context);
	}

	protected void initDevInfo(String name) {
		consumerKey = getDevinfo("ConsumerKey");
		consumerSecret = getDevinfo("ConsumerSecret");
	}

	public int getPlatformId() {
		return 25;
	}

	public String getName() {
		return NAME;
	}

	public int getVersion() {
		return 1;
	}

	/**
	 * Replaces the dev-info keys with the network copies, looked up under consumer_key and
	 * consumer_secret.
	 */
	protected void setNetworkDevinfo() {
		consumerKey = getNetworkDevinfo("consumer_key", "ConsumerKey");
		consumerSecret = getNetworkDevinfo("consumer_secret", "ConsumerSecret");
	}

	protected void doShare(Platform.ShareParams params) {
		InstapaperApi api = InstapaperApi.getInstance(this);
		// The shortened text goes into both the share params and the bookmark description, so the
		// ShareParams reported on success hold the text that was sent.
		String text = getShortLintk(params.getText(), false);
		params.setText(text);

		HashMap<String, Object> result = null;
		// A thrown error is reported with code 9 and ends the share, while a null body or a body
		// without fakelist is reported with code 8.
		try {
			result = api.addBookmark(params.getUrl(), params.getTitle(), text);
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, 9, t);
			}
			return;
		}

		if (result == null) {
			if (listener != null) {
				Throwable t = new Throwable("response is null");
				listener.onError(this, 8, t);
			}
			return;
		}

		// A fakelist key in the parsed response is the only sign of success; any other body is
		// turned back into JSON by Hashon and used as the error message.
		if (!result.containsKey("fakelist")) {
			if (listener != null) {
				Hashon h = new Hashon();
				Throwable t = new Throwable(h.fromHashMap(result));
				listener.onError(this, 8, t);
			}
			return;
		}

		result.put("ShareParams", params);
		if (listener != null) {
			listener.onComplete(this, 9, result);
		}
	}

	@Override
	protected f.a filterShareContent(Platform.ShareParams params,
			HashMap<String, Object> testImageMap) {
		// The text goes into b and the URL into list c; a and g are filled only when a test image
		// map is given, with a taking its id as text.
		f.a content = new f.a();
		content.b = params.getText();
		content.c.add(params.getUrl());
		if (testImageMap != null) {
			content.a = String.valueOf(testImageMap.get("id"));
			content.g = testImageMap;
		}
		return content;
	}

	@Override
	public boolean hasShareCallback() {
		return true;
	}

	/**
	 * setAuthorizeListener opens the auth page at once, so the consumer keys have to be set on the
	 * line before it.
	 */
	protected void doAuthorize(String[] permissions) {
		final InstapaperApi api = InstapaperApi.getInstance(this);
		api.setConsumerKeys(consumerKey, consumerSecret);
		api.setAuthorizeListener(new AuthorizeListener() {
			public void onComplete(Bundle values) {
				// The token pair is saved to db before it is loaded into the API, and only then is
				// afterRegister called with 1.
				String token = values.getString("oauth_token");
				String secret = values.getString("oauth_token_secret");
				db.putToken(token);
				db.putTokenSecret(secret);
				api.setAccessToken(token, secret);
				afterRegister(1, null);
			}

			public void onError(Throwable t) {
				if (listener != null) {
					listener.onError(Instapaper.this, 1, t);
				}
			}

			public void onCancel() {
				if (listener != null) {
					listener.onCancel(Instapaper.this, 1);
				}
			}
		});
	}

	/**
	 * Returns true only when isAuthValid holds and db still has both token and secret, after
	 * loading the keys and token into the API. Otherwise it starts innerAuthorize for this action
	 * and returns false.
	 */
	protected boolean checkAuthorize(int action, Object customers) {
		if (isAuthValid()) {
			InstapaperApi api = InstapaperApi.getInstance(this);
			api.setConsumerKeys(consumerKey, consumerSecret);
			String token = db.getToken();
			String secret = db.getTokenSecret();
			if (token != null && secret != null) {
				api.setAccessToken(token, secret);
				return true;
			}
		}

		this.innerAuthorize(action, customers);
		return false;
	}

	protected void follow(String account) {
		if (listener != null) {
			listener.onCancel(this, 6);
		}
	}

	protected void timeline(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, 7);
		}
	}

	protected void userInfor(String uid) {
		InstapaperApi api = InstapaperApi.getInstance(this);
		try {
			HashMap<String, Object> result = api.verifyCredentials(uid);
			if (result == null || result.size() <= 0) {
				if (listener != null) {
					Throwable t = new Throwable("response is null");
					listener.onError(this, 8, t);
				}
				return;
			}

			// Uses the first entry in the map's iteration order and expects its value to be a list
			// whose first item is the user map. Any other shape throws, and the catch below
			// reports that as code 8.
			Set<Map.Entry<String, Object>> set = result.entrySet();
			@SuppressWarnings("unchecked")
			Map.Entry<String, Object>[] entries = set.toArray(new Map.Entry[set.size()]);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> userInfo = (HashMap<String, Object>) ((ArrayList<Object>) entries[0]
					.getValue()).get(0);
			// String.valueOf stores a missing username or user_id as the text "null".
			db.put("nickname", String.valueOf(userInfo.get("username")));
			db.putUserId(String.valueOf(userInfo.get("user_id")));

			if (listener != null) {
				listener.onComplete(this, 8, result);
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, 8, t);
			}
		}
	}

	protected void getFriendList(int count, int page, String cursor) {
		if (listener != null) {
			listener.onCancel(this, 2);
		}
	}

	protected HashMap<String, Object> getFollowers(int count, int cursor,
			String account) {
		return null;
	}

	protected HashMap<String, Object> getFollowings(int count, int cursor,
			String account) {
		return null;
	}

	protected HashMap<String, Object> getBilaterals(int count, int cursor,
			String account) {
		return null;
	}

	protected HashMap<String, Object> filterFriendshipInfo(int sidx,
			HashMap<String, Object> relation) {
		return null;
	}

	/**
	 * Reports under the caller's action code. An empty result, or one holding error_code or error,
	 * is reported as an error.
	 */
	protected void doCustomerProtocol(String url, String method, int action, HashMap<String, Object> params,
		HashMap<String, String> files) {
		
		InstapaperApi api = InstapaperApi.getInstance(this);
		try {
			HashMap<String, Object> result = api.sendRequest(url, method, params, files);
			if (result == null || result.size() <= 0) {
				if (listener != null) {
					Throwable t = new Throwable("response is null");
					listener.onError(this, action, t);
				}
				return;
			}

			// 响应中含有错误字段，说明接口访问出错
			if (result.containsKey("error_code") || result.containsKey("error")) {
				if (listener != null) {
					Hashon h = new Hashon();
					Throwable t = new Throwable(h.fromHashMap(result));
					listener.onError(this, action, t);
				}
				return;
			}
			
			if (listener != null) {
				listener.onComplete(this, action, result);
			}
		} catch(Throwable t) {
			if (listener != null) {
				listener.onError(this, action, t);
			}
		}
	}

	/** 本平台定制的快速分享参数类 */
	public static class ShareParams extends Platform.ShareParams {

	}

}
