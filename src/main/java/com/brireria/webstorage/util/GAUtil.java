/*
 * Sends caught exceptions to Google Analytics.
 */
package com.brireria.webstorage.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class GAUtil {

	/**
	 * Sends a caught exception as a non-fatal exception hit.
	 */
	public static void sendExceptiontoServer(Context ctx, String title, Exception e) {
		// The description reads "title: Thread: name, Exception: stack trace", taking the name of
		// the calling thread.
		String description = title + ": " + new AnalyticsExceptionParser().getDescription(Thread.currentThread().getName(), e);
		EasyTracker.getInstance(ctx).send(MapBuilder.createException(description, false).build());
	}
}
