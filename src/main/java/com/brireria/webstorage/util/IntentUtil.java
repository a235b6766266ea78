package com.brireria.webstorage.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.obmevia.aws.view.common.PwdKeyActivity;

public class IntentUtil {
	/** The request code whose result AWSBaseSherlockActivity.onActivityResult handles. */
	public static final int REQUEST_PASSWORD = 9999;

	/**
	 * Opens the PIN screen in enter mode (status -2).
	 */
	public static void goPasswordViewForResult(Activity act) {
		Intent it = new Intent(act, PwdKeyActivity.class);
		it.putExtra("status", -2);
		act.startActivityForResult(it, REQUEST_PASSWORD);
	}

	/**
	 * Leaves the app for the launcher, as after a cancelled PIN entry.
	 */
	public static void goHome(Context ctx) {
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_HOME);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
	}

	/**
	 * Opens the store page of packageName, in the store app when there is one.
	 */
	public static void goGooglePlay(Context ctx, String packageName) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(it);
		} catch (ActivityNotFoundException e) {
			it.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			ctx.startActivity(it);
		}
	}
}
