package com.brireria.webstorage.util;

import android.util.Log;

import com.google.analytics.tracking.android.ExceptionParser;

/**
 * Reports the thread and the full stack trace of an exception to Google Analytics.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

	@Override
	public String getDescription(String threadName, Throwable t) {
		return "Thread: " + threadName + ", Exception: " + Log.getStackTraceString(t);
	}
}
