// Stand-in for the framework's PlatformDb: a platform's account data in the app's SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences prefs;

	public PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences(platformName, Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}

	public void putToken(String token) {
		put("token", token);
	}

	public String getToken() {
		return get("token");
	}

	public void putTokenSecret(String secret) {
		put("secret", secret);
	}

	public String getTokenSecret() {
		return get("secret");
	}

	public void putUserId(String userId) {
		put("userID", userId);
	}

	public String getUserId() {
		return get("userID");
	}
}
