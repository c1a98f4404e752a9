/*
 * Drives the Instapaper platform the way an app would, under Robolectric, with all inputs read
 * from system properties. platform registers the consumer key and secret, then builds the platform
 * with a listener. loginPage and logIn work the login dialog without a browser. logIn reaches the
 * page's WebView through the newest dialog and hands its WebViewClient a login URL. It then pumps
 * the main looper until the listener hears back or the page is reloaded. InstapaperTest reuses
 * these helpers and Listener against a local server.
 */
package cn.sharesdk.instapaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.authorize.RegisterView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: an app that shares a bookmark, logging in on the page first, then shows the user and lists the bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class InstapaperExample {
	/**
	 * Registers the key and secret in a static map keyed by Instapaper.NAME, so a later call
	 * replaces them for every Instapaper, then builds the platform on Robolectric's application
	 * and wires the listener.
	 */
	public static Instapaper platform(String consumerKey, String consumerSecret, PlatformActionListener listener) {
		HashMap<String, Object> devinfo = new HashMap<String, Object>();
		devinfo.put("ConsumerKey", consumerKey);
		devinfo.put("ConsumerSecret", consumerSecret);
		Platform.setDevinfo(Instapaper.NAME, devinfo);
		Instapaper platform = new Instapaper(RuntimeEnvironment.getApplication());
		platform.setPlatformActionListener(listener);
		return platform;
	}

	/**
	 * Idles the main looper first so queued work, such as the posted URL load, has run. It then
	 * takes the newest dialog's content view, whose first child is the RegisterView, and returns
	 * its WebView. This fails if no dialog was shown.
	 */
	public static WebView loginPage() {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		return ((RegisterView) content.getChildAt(0)).b();
	}

	/** Prints each answer, and keeps them for whoever waits on them. */
	public static class Listener implements PlatformActionListener {
		/**
		 * Each entry is the callback plus the action code, e.g. "onComplete 9" after a share, in
		 * arrival order, so tests can compare whole sequences.
		 */
		public final List<String> events = new ArrayList<String>();
		/**
		 * Holds only the latest onComplete map; errors and cancels leave it unchanged.
		 */
		public HashMap<String, Object> result;

		private void answer(String event, Object detail) {
			events.add(event);
			System.out.println(event + " " + detail);
		}

		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			result = res;
			answer("onComplete " + action, res);
		}

		public void onError(Platform platform, int action, Throwable t) {
			answer("onError " + action, t.getMessage());
		}

		public void onCancel(Platform platform, int action) {
			answer("onCancel " + action, "");
		}
	}

	/** Submits the login form as a person would, then idles until the listener answers or the page comes back. */
	public static WebView logIn(Listener listener, String email, String password) throws Exception {
		WebView page = loginPage();
		// Compared by reference below: each loadDataWithBaseURL call records a new object, so a
		// reload with identical HTML still counts as a change.
		Object shown = shadowOf(page).getLastLoadDataWithBaseURL();
		int answers = listener.events.size();
		// The client must claim the login URL by returning true. Email and password are
		// URL-encoded, so a password with a space or '+' arrives intact.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "instapaper://login/?ID_SIGN=OWELJSFPWECSFEW&u="
				+ URLEncoder.encode(email, "UTF-8") + "&p=" + URLEncoder.encode(password, "UTF-8")));
		// Polls at most 1000 times at 10 ms, about 10 s, since the answer can come later from
		// posted work. It stops at the first new listener event or page reload. Running out raises
		// nothing here, so the caller's own assertions must catch it.
		for (int i = 0; i < 1000 && listener.events.size() == answers && shadowOf(page).getLastLoadDataWithBaseURL() == shown; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return page;
	}

	@Test
	public void run() throws Exception {
		Listener listener = new Listener();
		Instapaper instapaper = platform(System.getProperty("consumer.key"), System.getProperty("consumer.secret"), listener);
		Instapaper.ShareParams sp = new Instapaper.ShareParams();
		sp.setUrl(System.getProperty("bookmark.url"));
		sp.setTitle(System.getProperty("bookmark.title"));
		sp.setText(System.getProperty("bookmark.text"));
		// No token is stored yet, so the share opens the login page first and waits behind it.
		instapaper.share(sp);
		// Prints the form the page loaded with loadData; logIn watches loadDataWithBaseURL for
		// refilled pages instead.
		System.out.println("login page: " + shadowOf(loginPage()).getLastLoadData().data);
		logIn(listener, System.getProperty("email"), System.getProperty("password"));
		// A null account asks for the account that just logged in.
		instapaper.showUser(null);
		// 100 is a caller-chosen action code that comes back in the listener's callbacks; no
		// params or files are sent.
		instapaper.customerProtocol("https://www.instapaper.com/api/1/bookmarks/list", "POST", 100, null, null);
	}
}
