/*
 * Shows a locally built login form in place of loading the authorize URL, and keeps the page's
 * WebView so it can load that form.
 */
package cn.sharesdk.instapaper;

import android.os.Message;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.RegisterView;
import cn.sharesdk.framework.authorize.e;

/** Instapaper授权页面 */
public class InstapaperAuthPage extends e {
	private WebView webView;

	protected RegisterView b() {
		RegisterView rv = super.b();
		webView = rv.b();
		return rv;
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Only a what-2 message whose URL equals a.getAuthorizeUrl() is handled here. Other what-2
		// URLs go to the superclass, and any other message returns false.
		case 2: {
			String url = (String) msg.obj;
			if (a.getAuthorizeUrl().equals(url)) {
				String data = InstapaperLoginHtml.getLoginHtml(getContext());
				webView.loadData(data, "text/html; charset=UTF-8", null);
				return true;
			}
			return super.handleMessage(msg);
		}
		default:
			return false;
		}
	}
}
