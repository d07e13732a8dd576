package com.Ixvetix;

import android.app.Application;

import com.helper.ParseUtils;
import com.parse.Parse;

public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// The application id and client key come from the manifest's meta-data
		Parse.initialize(new Parse.Configuration.Builder(this)
				.server(ParseUtils.getSetting(this, ParseUtils.SERVER_URL))
				.build());
	}
}
