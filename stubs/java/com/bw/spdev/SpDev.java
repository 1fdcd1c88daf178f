/*
 * Stand-in for the vendor device SDK of the CFON840 terminal (the device cannot be had here). It
 * does no hardware work: every call does nothing and answers 0.
 */
package com.bw.spdev;

import android.content.Context;

public class SpDev {

	private static SpDev instance;

	public static synchronized SpDev getInstance() {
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
