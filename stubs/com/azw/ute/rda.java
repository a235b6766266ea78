// Stand-in for the trade SDK's app-info helper (com.azw.ute.rda), as TradeActivity calls it.
package com.azw.ute;

import android.content.Context;
import android.content.pm.PackageManager;

public class rda {

	/** The app's version name, or "" when it cannot be read. */
	public static String c(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
