// Stand-in for the framework's request client; the statistics it feeds (apiName, platformId) aren't rebuilt.
package cn.sharesdk.framework.a;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;

import java.util.ArrayList;

public class a {
	private static final a instance = new a();

	public static a a() {
		return instance;
	}

	public String a(String url, ArrayList<KVPair> params, KVPair file, ArrayList<KVPair> headers, String apiName,
			int platformId) throws Throwable {
		return new NetworkHelper().httpPost(url, params, file, headers, null);
	}

	public String a(String url, ArrayList<KVPair> params, ArrayList<KVPair> headers,
			NetworkHelper.NetworkTimeOut timeout, String apiName, int platformId) throws Throwable {
		return new NetworkHelper().httpGet(url, params, headers, timeout);
	}
}
