/*
 * Catches the login form's submission in the WebView and trades the credentials for a token off
 * the UI thread. It then either shows the form again with an error, or closes the page and passes
 * the token pair to c_2. Calls run from shouldOverrideUrlLoading to submitCredentials to
 * parseResult.
 */
package cn.sharesdk.instapaper;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.b;
import cn.sharesdk.framework.authorize.e;

import com.mob.tools.utils.ResHelper;

import java.util.HashMap;

/** Instapaper 登录页的网页客户端，拦截登录表单的提交 */
public class InstapaperWebClient extends b {

	public InstapaperWebClient(e activity) {
		super(activity);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		// Only URLs containing this marker count as the form submission. Their u and p values are
		// the account and password, and loading stops so the WebView never fetches the URL.
		if (url.contains("ID_SIGN=OWELJSFPWECSFEW")) {
			webview.stopLoading();
			Bundle data = ResHelper.urlToBundle(url);
			String account = data.getString("u");
			String pwd = data.getString("p");
			submitCredentials(webview, account, pwd);
			return true;
		} else {
			return super.shouldOverrideUrlLoading(webview, url);
		}
	}
	
	public void parseResult(String data) {
		// Splits the reply on & and then =, so oauth_token=t&oauth_token_secret=s gives both keys.
		// Pieces without = are skipped, and if no pair is left, onError is called.
		String[] pairStrings = data.split("&");
		Bundle bundle = new Bundle();
		for (String pairString : pairStrings) {
			if (pairString == null) {
				continue;
			}
			String[] pair = pairString.split("=");
			if (pair.length >= 2) {
				bundle.putString(pair[0], pair[1]);
			}
		}
		if (bundle.size() <= 0) {
			if (c_2 != null) {
				c_2.onError(new Throwable());
			}
		} else {
			if (c_2 != null) {
				c_2.onComplete(bundle);
			}
		}
	}

	public void submitCredentials(final WebView webView, final String account,
			final String pwd) {
		new AsyncTask<String, Void, HashMap<String, String>>() {
			// The request runs in the background, and onPostExecute then updates the WebView on
			// the UI thread.
			protected HashMap<String, String> doInBackground(String... params) {
				InstapaperApi api = InstapaperApi.getInstance(a_2.a().getPlatform());
				return api.requestAccessToken(account, pwd);
			}

			protected void onPostExecute(HashMap<String, String> result) {
				if (result.containsKey("error")) {
					String data = InstapaperLoginHtml.buildLoginHtml(
							a_2.getContext(), -1, result.get("error"), account);
					webView.loadDataWithBaseURL("/", data, "text/html",
							"UTF-8", null);
				} else if (result.containsKey("status")) {
					// status must be numeric text, as requestAccessToken produces from the
					// server's JSON.
					int status = Integer.valueOf(result.get("status"));
					String data = InstapaperLoginHtml.buildLoginHtml(
							a_2.getContext(), status, null, account);
					webView.loadDataWithBaseURL("/", data, "text/html",
							"UTF-8", null);
				} else {
					String data = result.get("data");
					// a_2.finish() runs before parseResult passes the token pair on.
					a_2.finish();
					parseResult(data);
				}
			}
		}.execute(account, pwd);
	}

}
