/*
 * Stand-in for the vendor device SDK of the CFON840 terminal (the device cannot be had here). A
 * run says whether the terminal is there with setPresent. Without it, getInstance throws as the
 * SDK's native library does on any other device; with it, every call does nothing and answers 0.
 */
package com.bw.spdev;

import android.content.Context;

public class SpDev {

	private static SpDev instance;
	private static boolean present = false;

	/** Whether this run is on a CFON840 terminal (false at first). */
	public static synchronized void setPresent(boolean isPresent) {
		present = isPresent;
	}

	public static synchronized boolean isPresent() {
		return present;
	}

	public static synchronized SpDev getInstance() {
		if (!present) {
			throw new UnsatisfiedLinkError("no CFON840 terminal: device library not found");
		}
		if (instance == null) {
			instance = new SpDev();
		}
		return instance;
	}

	public int SpDevCreate() {
		return 0;
	}

	public int SpDevSetAppContext(Context context) {
		return 0;
	}

	public int SpDevRelease() {
		return 0;
	}
}
