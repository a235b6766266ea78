// Stand-in for the trade SDK's log helper (com.azw.ute.dfe), as TradeService and TradeActivity call it.
package com.azw.ute;

import android.util.Log;

public class dfe {

	private static final String TAG = "TradeService";
	private static boolean enabled = true;

	public static void a(boolean enable) {
		enabled = enable;
	}

	public static void a(String msg) {
		if (enabled) {
			Log.d(TAG, msg);
		}
	}

	public static void a(Throwable t) {
		if (enabled) {
			Log.e(TAG, "", t);
		}
	}
}
