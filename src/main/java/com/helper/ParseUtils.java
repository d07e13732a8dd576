/*
 * Reads Parse settings from the app's manifest meta-data and warns by toast when one it needs is
 * blank; getSetting returns null on lookup failure instead of throwing.
 */
package com.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

public class ParseUtils {

	public static final String APPLICATION_ID = "com.parse.APPLICATION_ID";
	public static final String CLIENT_KEY = "com.parse.CLIENT_KEY";
	public static final String SERVER_URL = "com.parse.SERVER_URL";

	// Reads a Parse setting from the manifest's meta-data
	public static String getSetting(Context context, String name) {
		try {
			// Without GET_META_DATA the returned ApplicationInfo carries no metaData bundle.
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void verifyParseConfiguration(Context context) {
		// Only the application id and client key are checked, so a missing SERVER_URL shows no
		// toast, and each missing key shows its own toast.
		for (String name : new String[] { APPLICATION_ID, CLIENT_KEY }) {
			if (TextUtils.isEmpty(getSetting(context, name))) {
				Toast.makeText(context, "Parse is not set up: set " + name + " in AndroidManifest.xml",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
