/*
 * Reads the device locale and the foreground state of this app's process.
 */
package com.brireria.webstorage.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.Locale;

public class AppUtil {

	public static boolean isTaiwanLanguage(Context ctx) {
		Locale locale = ctx.getResources().getConfiguration().locale;
		// Both parts must match exactly, so zh_CN or a bare zh locale gives false.
		return "zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry());
	}

	/**
	 * True when no activity of this app is in the foreground, e.g. right after Home was pressed.
	 */
	public static boolean isApplicationBroughtToBackground(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// With no process list, or no entry named like the package, the app is counted as being in
		// the background.
		if (processes == null)
			return true;
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (p.processName.equals(ctx.getPackageName()))
				return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return true;
	}
}
