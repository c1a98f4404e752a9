// Stand-in for the framework's authorize WebViewClient: it knows the page and the page's listener.
package cn.sharesdk.framework.authorize;

import android.webkit.WebViewClient;

public class b extends WebViewClient {
	protected e a_2;
	protected AuthorizeListener c_2;

	public b(e page) {
		a_2 = page;
		c_2 = page.listener;
	}
}
