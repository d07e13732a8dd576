/*
 * Drives MainActivity under Robolectric and checks what a user sees: tabs and their dialogs, the
 * search box, the WebView's last loaded URL, toasts, and the connect bar. Each test launches a
 * fresh activity, acts through clicks, key events or the activity's WebViewClient, and reads
 * results from shadows. goOffline() works before or after launch, and one test stands up a local
 * socket as the Parse server.
 */
package com.Ixvetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebViewClient;

import com.helper.ParseUtils;
import com.parse.TestApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * TestApplication grants ACCESS_NETWORK_STATE and destroys any earlier Parse before
 * MainApplication initializes it, so each test's new Application can initialize Parse again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MainActivityTest {

	Application app = RuntimeEnvironment.getApplication();

	MainActivity launch() {
		// setup() runs create through resume and visible, so any start-time load or toast has
		// already happened.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void goOffline() {
		// With no active network info, ConnectionDetector.isConnectingToInternet() returns false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	String loaded(MainActivity activity) {
		// The shadow records each URL passed to loadUrl without fetching it.
		return shadowOf(activity.webView).getLastLoadedUrl();
	}

	@Test
	public void launchOnlineShowsTheScreenAndLoadsHome() {
		MainActivity activity = launch();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.logo).getVisibility());
		assertTrue(activity.ed_search_txt.isShown() && activity.clear_leads.isShown() && activity.webView.isShown());
		assertTrue(activity.mLinearButtons.isShown() && activity.mHome.isShown() && activity.mCategory.isShown()
				&& activity.mSearch.isShown() && activity.mAccount.isShown() && activity.mMore.isShown());
		assertEquals(View.GONE, activity.mLinearConnect.getVisibility());
		assertEquals(MainActivity.HOME_URL, loaded(activity));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void launchOfflineShowsConnect() {
		goOffline();
		MainActivity activity = launch();

		assertEquals(app.getString(R.string.connect), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.mLinearConnect.getVisibility());
		assertEquals(View.GONE, activity.mLinearButtons.getVisibility());
	}

	@Test
	public void parseAtStartSendsAppOpenedAndTellsOfAMissingSetting() throws Exception {
		// Parse was already initialized by the Application; only later reads, such as the
		// activity's check, see CLIENT_KEY missing.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove(ParseUtils.CLIENT_KEY);
		String appId = ParseUtils.getSetting(app, ParseUtils.APPLICATION_ID);
		// SERVER_URL must be set in the test manifest, or new URL(null) throws.
		URL server = new URL(ParseUtils.getSetting(app, ParseUtils.SERVER_URL));

		// Binding the server's port makes Parse's request land here; the 30-second timeout makes
		// accept() throw instead of hanging.
		try (ServerSocket listener = new ServerSocket(server.getPort())) {
			listener.setSoTimeout(30000);
			launch();
			// Only the missing key is reported: one toast naming CLIENT_KEY.
			assertEquals(1, ShadowToast.shownToastCount());
			assertTrue(ShadowToast.getTextOfLatestToast().contains(ParseUtils.CLIENT_KEY));

			try (Socket socket = listener.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// The server path is joined directly to events/AppOpened, so it must end in a
				// slash, e.g. /parse/ gives POST /parse/events/AppOpened HTTP/1.1.
				assertEquals("POST " + server.getPath() + "events/AppOpened HTTP/1.1", in.readLine());
				String request = "";
				// Collects header lines up to the blank line that ends HTTP headers; the body is
				// not read.
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					request += line + "\n";
				}
				// Passing the collected headers as the message shows them all on failure.
				assertTrue(request, request.contains("X-Parse-Application-Id: " + appId + "\n"));
			}
		}
	}

	// Picks item `position` of the dialog that `tab` opens; returns the dialog's items
	CharSequence[] pick(View tab, int position) {
		tab.performClick();
		// If the tab opened no dialog, an earlier one or null comes back.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(position);
		return dialog.getItems();
	}

	@Test
	public void homeTabLoadsHome() {
		MainActivity activity = launch();
		// Loading another page first makes the home click visible as a change.
		activity.webView.loadUrl(MainActivity.SEARCH_URL);

		activity.mHome.performClick();
		assertEquals(MainActivity.HOME_URL, loaded(activity));
	}

	@Test
	public void offlineTabsAndSearchShowConnectAndLoadNothing() {
		MainActivity activity = launch();
		goOffline();

		for (View tab : new View[] { activity.mHome, activity.mCategory, activity.mSearch, activity.mAccount, activity.mMore }) {
			tab.performClick();
		}
		activity.ed_search_txt.setText("shoes");
		activity.ed_search_txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		// Six toasts: one per tab plus one for the search action, as the online launch showed
		// none.
		assertEquals(6, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.connect), ShadowToast.getTextOfLatestToast());
		// No tab opened a dialog, and the last URL is still the launch's HOME_URL, so nothing
		// loaded while offline.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(MainActivity.HOME_URL, loaded(activity));
	}

	@Test
	public void categoryTabLoadsThePickedCategory() {
		MainActivity activity = launch();

		// The category dialog has 12 items; index 1 loads the men's featured page.
		assertEquals(12, pick(activity.mCategory, 1).length);
		assertEquals("https://webapp.example/mobilev1pages/category/men/featured", loaded(activity));
	}

	@Test
	public void searchTabLoadsSearch() {
		MainActivity activity = launch();

		activity.mSearch.performClick();
		assertEquals(MainActivity.SEARCH_URL, loaded(activity));
	}

	@Test
	public void accountTabFollowsTheSignInState() {
		MainActivity activity = launch();

		// mStatus is static, so setting it picks the account items: 0 puts Sign In at index 1,
		// loading LOGIN_URL, and index 2 loads TERMS_URL.
		MainActivity.mStatus = 0;
		assertArrayEquals(new String[] { "My Account", "Sign In", "Terms of Service & Privacy Policy" }, pick(activity.mAccount, 1));
		assertEquals(MainActivity.LOGIN_URL, loaded(activity));
		pick(activity.mAccount, 2);
		assertEquals(MainActivity.TERMS_URL, loaded(activity));

		// With 1, index 1 becomes Sign Out and loads LOGOUT_URL; index 0 loads MYACCOUNT_URL.
		MainActivity.mStatus = 1;
		assertArrayEquals(new String[] { "My Account", "Sign Out", "Terms of Service & Privacy Policy" }, pick(activity.mAccount, 1));
		assertEquals(MainActivity.LOGOUT_URL, loaded(activity));
		pick(activity.mAccount, 0);
		assertEquals(MainActivity.MYACCOUNT_URL, loaded(activity));
	}

	@Test
	public void moreTabLoadsThePickedPage() {
		MainActivity activity = launch();

		assertArrayEquals(new String[] { "Facebook", "Twitter", "Instagram", "Pinterest", "Blog", "About" }, pick(activity.mMore, 4));
		assertEquals("http://app.webapp.example/blog", loaded(activity));
	}

	@Test
	public void searchBoxLoadsTheLowerCasedTermAndClears() {
		MainActivity activity = launch();

		activity.ed_search_txt.setText("Red Shoes");
		activity.ed_search_txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Red Shoes is lower-cased and its space sent as %20 after the search path.
		assertEquals("https://webapp.example/mobilesearch/term/all/red%20shoes", loaded(activity));

		activity.clear_leads.performClick();
		assertEquals("", activity.ed_search_txt.getText().toString());
	}

	@Test
	public void outsideLinksGoToAViewerAndSitePagesStay() {
		MainActivity activity = launch();
		WebViewClient client = shadowOf(activity.webView).getWebViewClient();

		// A page on a subdomain of the site and the local fail asset start no activity.
		client.onPageStarted(activity.webView, "https://shop.webapp.example/cart", null);
		client.onPageStarted(activity.webView, "file:///android_asset/networkfail.html", null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// An outside host instead starts an ACTION_VIEW intent with the same URL.
		client.onPageStarted(activity.webView, "https://www.facebook.com/exampleapp", null);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("https://www.facebook.com/exampleapp", viewer.getDataString());
	}

	@Test
	public void loadFailureShowsTheFailPageAndConnectReloads() {
		MainActivity activity = launch();
		// Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; the failing URL here is what connect
		// later reloads.
		shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, -2, "offline", MainActivity.SEARCH_URL);

		// The error loads the bundled networkfail.html and swaps the tab row for the connect bar.
		assertEquals("file:///android_asset/networkfail.html", loaded(activity));
		assertEquals(View.GONE, activity.mLinearButtons.getVisibility());
		assertEquals(View.VISIBLE, activity.mLinearConnect.getVisibility());

		activity.mConnect.performClick();
		assertEquals(MainActivity.SEARCH_URL, loaded(activity));
		assertEquals(View.VISIBLE, activity.mLinearButtons.getVisibility());
		assertEquals(View.GONE, activity.mLinearConnect.getVisibility());
	}

	@Test
	public void connectWhileOfflineShowsConnectAndStays() {
		MainActivity activity = launch();
		shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, -2, "offline", MainActivity.SEARCH_URL);
		goOffline();

		// Offline, connect only toasts; the fail page and connect bar stay.
		activity.mConnect.performClick();
		assertEquals(app.getString(R.string.connect), ShadowToast.getTextOfLatestToast());
		assertEquals("file:///android_asset/networkfail.html", loaded(activity));
		assertEquals(View.VISIBLE, activity.mLinearConnect.getVisibility());
	}

	@Test
	public void finishedPageTellsTheSignInState() {
		MainActivity activity = launch();
		shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, MainActivity.HOME_URL);
		// A finished page loads a javascript: URL that hands the page's HTML to processHTML.
		assertTrue(loaded(activity).startsWith("javascript:window.HTMLOUT.processHTML("));

		MainActivity.MyJavaScriptInterface page = (MainActivity.MyJavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("HTMLOUT");
		// The last var id wins: 42 then 7 gives 1, 42 then 0 gives 0, and a head without it leaves
		// 0.
		page.processHTML("<head><script>var id = 42; var id = 7;</script></head>");
		assertEquals(1, MainActivity.mStatus);
		page.processHTML("<head><script>var id = 42; var id = 0;</script></head>");
		assertEquals(0, MainActivity.mStatus);
		page.processHTML("<head><p>A page without the marker</p></head>");
		assertEquals(0, MainActivity.mStatus);
		// None of the page's script text may reach the log.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg.contains("var id"));
		}
	}

	@Test
	public void backKeyGoesBackInTheWebViewElseLeaves() {
		MainActivity activity = launch();
		shadowOf(activity.webView).setCanGoBack(true);
		// With history, a back key-down calls goBack once and the activity stays.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		shadowOf(activity.webView).setCanGoBack(false);
		// Without history, a full press finishes the activity and goBack is not called again.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closingDestroysTheWebView() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.destroy();
		// Destroying the activity must also destroy its WebView.
		assertTrue(shadowOf(controller.get().webView).wasDestroyCalled());
	}
}
