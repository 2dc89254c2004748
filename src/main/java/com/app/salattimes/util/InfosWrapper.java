/*
 * Fixed store flags plus two market helpers: rate passes this app's package name to
 * Util.launchMarketLink, otherApps defers to Util.searchMarketLink.
 */
package com.app.salattimes.util;

import android.content.Context;

public class InfosWrapper {

	public static boolean isGoogle() {
		return true;
	}

	public static boolean isGooglePro() {
		return false;
	}

	public static void rate(Context context) {
        Util.launchMarketLink(context, "com.app.salattimes");
	}

    public static void otherApps(Context context) {
        Util.searchMarketLink(context);
    }
}
