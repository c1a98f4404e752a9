/*
 * Tests the Instapaper platform end to end against an InstapaperServer on a free loopback port,
 * started once per class with one account. Before each test the server's origin goes into the
 * stubs.server property, so requests reach it rather than the real host. Each test then gets a
 * fresh platform and listener. Tests check the listener's event sequence, the values stored in
 * PlatformDb and the server's bookmarks. The server object is static, so tokens and bookmarks
 * added by one test are still there in the next.
 */
package cn.sharesdk.instapaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.e;

import com.instapaper.InstapaperServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstapaperTest {
	static final String EMAIL = "reader@example.com";
	/**
	 * The space and '+' check that the password survives URL-encoding on the way to the server and
	 * its form decoding.
	 */
	static final String PASSWORD = "s3cret pw+";
	static final String API = "https://www.instapaper.com/api/1/";
	/**
	 * The account is "email:password", split at the first colon. The key and secret must match
	 * those setUp gives the platform, or every signature check answers 401.
	 */
	static InstapaperServer server = new InstapaperServer("ckey", "csecret", EMAIL + ":" + PASSWORD);
	static String origin;
	Application app = RuntimeEnvironment.getApplication();
	InstapaperExample.Listener listener = new InstapaperExample.Listener();
	List<String> events = listener.events;
	Instapaper platform;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; start returns the one it bound.
		origin = "http://127.0.0.1:" + server.start(0);
	}

	@Before
	public void setUp() {
		// Set again before every test, because the first test points it at port 1 midway and would
		// leave it there if an assertion failed first.
		System.setProperty("stubs.server", origin);
		platform = InstapaperExample.platform("ckey", "csecret", listener);
	}

	/**
	 * Returns the HTML of the last refilled page; if the page was never reloaded, the record is
	 * null and this throws.
	 */
	String pageAfterLogIn(String password) throws Exception {
		return shadowOf(InstapaperExample.logIn(listener, EMAIL, password)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Each call opens the same SharedPreferences, named by the platform, so it sees what the
	 * platform stored.
	 */
	PlatformDb db() {
		return new PlatformDb(app, Instapaper.NAME);
	}

	@Test
	public void logInRefillsThePageOnErrorsThenStoresTheToken() throws Exception {
		platform.authorize();
		// A wrong password leaves the dialog open and reloads the form with a "#401" error line
		// and the email still filled in.
		String wrong = pageAfterLogIn("wrong");
		assertTrue(wrong, wrong.contains("#401: Incorrect email or password</div>"));
		assertTrue(wrong, wrong.contains("value=\"reader@example.com\""));
		// Nothing is expected to listen on loopback port 1, so the request fails with no HTTP
		// status and the page shows code -1 with an empty message.
		System.setProperty("stubs.server", "http://127.0.0.1:1");
		assertTrue(pageAfterLogIn(PASSWORD).contains("#-1: <br/>"));
		System.setProperty("stubs.server", origin);
		InstapaperExample.logIn(listener, EMAIL, PASSWORD);
		// The two failed attempts never reach the listener; only the successful login reports, as
		// action 1.
		assertEquals(List.of("onComplete 1"), events);
		assertNotNull(db().getToken());
		assertNotNull(db().getTokenSecret());
	}

	@Test
	public void cancelledLoginPageEndsInCancel() {
		platform.authorize();
		// Dialog cancellation reaches its listener through a main-looper message, hence the idle
		// before checking for "onCancel 1".
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("onCancel 1"), events);
	}

	@Test
	public void shareLogsInFirstThenAddsTheBookmark() throws Exception {
		Instapaper.ShareParams sp = new Instapaper.ShareParams();
		sp.setUrl("https://example.com/a?b=1");
		sp.setTitle("A title");
		sp.setText("Some text & more");
		platform.share(sp);
		InstapaperExample.logIn(listener, EMAIL, PASSWORD);
		// The pending share reports once, as action 9, with no separate action 1 for the login it
		// waited on.
		assertEquals(List.of("onComplete 9"), events);
		assertSame(sp, listener.result.get("ShareParams"));
		// The '&' in the text and the query in the URL come through form encoding unchanged into
		// the server's stored JSON.
		assertTrue(server.bookmarks(EMAIL).contains(
				"\"url\":\"https://example.com/a?b=1\",\"title\":\"A title\",\"description\":\"Some text & more\""));
		assertEquals("share record: Some text & more [https://example.com/a?b=1]", ShadowLog.getLogsForTag("ShareSDK").get(0).msg);
	}

	@Test
	public void showUserStoresNicknameAndUserId() throws Exception {
		platform.authorize();
		InstapaperExample.logIn(listener, EMAIL, PASSWORD);
		platform.showUser(null);
		// The explicit login reports action 1, then showUser reports action 8.
		assertEquals(List.of("onComplete 1", "onComplete 8"), events);
		assertEquals(EMAIL, db().get("nickname"));
		// The server numbers users by account position from 1; the single account gets "1", and
		// its username, the email, becomes the nickname.
		assertEquals("1", db().getUserId());
	}

	@Test
	public void customerProtocolReportsWithTheCallersAction() throws Exception {
		platform.authorize();
		InstapaperExample.logIn(listener, EMAIL, PASSWORD);
		// The file's path goes into files under "content", so the add is sent as a multipart
		// upload with url as a plain part.
		File page = File.createTempFile("page", ".html");
		Files.writeString(page.toPath(), "<p>saved</p>");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("url", "https://example.com/file");
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("content", page.getPath());
		platform.customerProtocol(API + "bookmarks/add", "POST", 101, params, files);
		// The list comes from the shared server, so it includes the URL that action 101 just
		// added; listener.result now holds this list.
		platform.customerProtocol(API + "bookmarks/list", "GET", 102, params, null);
		assertTrue(String.valueOf(listener.result).contains("https://example.com/file"));
		// An add with no url gets a 400 from the server and ends in onError, as does the PUT
		// below.
		platform.customerProtocol(API + "bookmarks/add", "POST", 103, null, null);
		platform.customerProtocol(API + "bookmarks/list", "PUT", 104, null, null);
		assertEquals(List.of("onComplete 1", "onComplete 101", "onComplete 102", "onError 103", "onError 104"), events);
	}

	@Test
	public void unsupportedActionsCancel() {
		// With a token and secret already stored, the actions run without the login page.
		db().putToken("token");
		db().putTokenSecret("secret");
		platform.followFriend("someone");
		platform.getTimeLine("someone", 10, 1);
		platform.listFriend(10, 1, "someone");
		// Follow, timeline and friend list cancel with their codes 6, 7 and 2 in call order; the
		// two queries below return null with no callback.
		assertEquals(List.of("onCancel 6", "onCancel 7", "onCancel 2"), events);
		assertNull(platform.getFollowers(10, 0, "someone"));
		assertNull(platform.filterFriendshipInfo(0, null));
	}

	@Test
	public void parseResultSplitsPairsAndReportsAnEmptyReply() {
		List<Object> answers = new ArrayList<Object>();
		// A bare authorize page with only a listener set; parseResult needs no dialog.
		e page = new e();
		page.a(new AuthorizeListener() {
			public void onComplete(Bundle values) {
				answers.add(values.getString("oauth_token") + " " + values.getString("oauth_token_secret") + " " + values.size());
			}

			public void onError(Throwable t) {
				answers.add("error");
			}

			public void onCancel() {
			}
		});
		InstapaperWebClient client = new InstapaperWebClient(page);
		// "junk" has no '=' and is dropped, and "s1=x" yields s1, so the Bundle holds two values:
		// "t1 s1 2".
		client.parseResult("oauth_token=t1&junk&oauth_token_secret=s1=x");
		// An empty reply reports onError instead of an empty Bundle.
		client.parseResult("");
		assertEquals(List.of("t1 s1 2", "error"), answers);
	}

	@Test
	public void loginHtmlEscapesTheMessageAndAccount() {
		String html = InstapaperLoginHtml.buildLoginHtml(app, -1, "<timeout>", "a\"b@example.com");
		// Code -1 and the message "<timeout>" become "#-1: <br/>&lt;timeout&gt;", and the quote in
		// the email becomes &quot; inside the value attribute.
		assertTrue(html, html.contains("<div class=\"error\">#-1: <br/>&lt;timeout&gt;</div>"));
		assertTrue(html, html.contains("value=\"a&quot;b@example.com\""));
		// The plain login page has no error div at all.
		assertFalse(InstapaperLoginHtml.getLoginHtml(app).contains("class=\"error\""));
	}
}
