// Stand-in for Google Analytics v3 ExceptionReporter (com.google.analytics.tracking.android.ExceptionReporter):
// reports nothing and hands the exception on to the handler that was the default before it.
package com.google.analytics.tracking.android;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();

	public void setExceptionParser(ExceptionParser exceptionParser) {
		// Nothing is reported, so no description is ever asked of the parser.
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if (next != null) {
			next.uncaughtException(t, e);
		}
	}
}
