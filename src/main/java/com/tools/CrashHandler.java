/*
 * Installs one shared instance as the process-wide handler for uncaught exceptions and keeps the
 * handler that was there before. When a thread dies, ExceptionUtils writes the report first, then
 * the previous handler gets the same thread and exception.
 */
package com.tools;

import android.content.Context;

/**
 * Saves the report of an uncaught exception, then hands it to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void start(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling start twice would otherwise store this instance as its own previous handler, and
		// uncaughtException would then call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		new ExceptionUtils().saveErrorLog(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
