// Stand-in for the framework's RegisterView: the authorize page's view, holding its WebView.
package cn.sharesdk.framework.authorize;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class RegisterView extends FrameLayout {
	private final WebView webView;

	public RegisterView(Context context) {
		super(context);
		webView = new WebView(context);
		addView(webView);
	}

	public WebView b() {
		return webView;
	}
}
