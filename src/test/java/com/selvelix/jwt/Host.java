/*
 * Installs a default uncaught-exception handler that prints the stack trace, but only when none is
 * set, so any handler already installed stays in place.
 */
package com.selvelix.jwt;

/** What Android gives every app and a plain JVM does not. */
final class Host {

	/** Android's runtime always has a default handler for uncaught exceptions. */
	static void prepare() {
		if (Thread.getDefaultUncaughtExceptionHandler() == null) {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					e.printStackTrace();
				}
			});
		}
	}
}
