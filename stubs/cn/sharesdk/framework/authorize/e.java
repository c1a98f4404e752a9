// Stand-in for the framework's authorize page: a dialog holding a WebView that opens the helper's URL.
package cn.sharesdk.framework.authorize;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import cn.sharesdk.framework.b_2;

public class e implements Handler.Callback {
	protected b_2 a;
	AuthorizeListener listener;
	private WebView webView;
	private Dialog dialog;

	public void a(AuthorizeListener listener) {
		this.listener = listener;
	}

	public void a(b_2 helper) {
		a = helper;
		dialog = new Dialog(getContext());
		dialog.setContentView(b());
		dialog.setOnCancelListener(d -> listener.onCancel());
		dialog.show();
		new Handler(Looper.getMainLooper(), this).obtainMessage(2, a.getAuthorizeUrl()).sendToTarget();
	}

	public b_2 a() {
		return a;
	}

	protected RegisterView b() {
		RegisterView view = new RegisterView(getContext());
		webView = view.b();
		webView.setWebViewClient(a.getAuthorizeWebviewClient(this));
		return view;
	}

	public Context getContext() {
		return a.getPlatform().getContext();
	}

	public boolean handleMessage(Message msg) {
		if (msg.what != 2) {
			return false;
		}
		webView.loadUrl((String) msg.obj);
		return true;
	}

	public void finish() {
		dialog.dismiss();
	}
}
