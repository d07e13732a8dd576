package com.parse;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.Ixvetix.MainApplication;

/** The app as a device runs it: ACCESS_NETWORK_STATE granted at install, and one Parse per process. */
public class TestApplication extends MainApplication {

	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		// Robolectric makes a new Application for each test in one JVM
		if (Parse.isInitialized()) {
			Parse.destroy();
		}
		super.onCreate();
	}
}
