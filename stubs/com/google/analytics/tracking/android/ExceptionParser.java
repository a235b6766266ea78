// Stand-in for Google Analytics v3 ExceptionParser (com.google.analytics.tracking.android.ExceptionParser):
// turns an uncaught exception into the description a report would carry.
package com.google.analytics.tracking.android;

public interface ExceptionParser {
	String getDescription(String threadName, Throwable t);
}
