package com.Ixvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MainActivityTest {

	Application app = RuntimeEnvironment.getApplication();

	MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	String loaded(MainActivity activity) {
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
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove(ParseUtils.CLIENT_KEY);
		String appId = ParseUtils.getSetting(app, ParseUtils.APPLICATION_ID);
		URL server = new URL(ParseUtils.getSetting(app, ParseUtils.SERVER_URL));

		try (ServerSocket listener = new ServerSocket(server.getPort())) {
			listener.setSoTimeout(30000);
			launch();
			assertEquals(1, ShadowToast.shownToastCount());
			assertTrue(ShadowToast.getTextOfLatestToast().contains(ParseUtils.CLIENT_KEY));

			try (Socket socket = listener.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				assertEquals("POST " + server.getPath() + "events/AppOpened HTTP/1.1", in.readLine());
				String request = "";
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					request += line + "\n";
				}
				assertTrue(request, request.contains("X-Parse-Application-Id: " + appId + "\n"));
			}
		}
	}
}
