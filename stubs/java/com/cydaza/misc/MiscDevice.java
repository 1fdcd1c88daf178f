/*
 * Stand-in for the vendor device SDK's GPIO device of the CFON840 terminal (the device cannot be
 * had here). It does no hardware work. As on a machine without the device node, the constructor
 * throws when devPath does not exist; setPinHigh does nothing and answers 0.
 */
package com.cydaza.misc;

import java.io.File;

public class MiscDevice {

	public MiscDevice(String devPath, int arg) {
		if (devPath == null || !new File(devPath).exists()) {
			throw new IllegalStateException("no such device: " + devPath);
		}
	}

	public int setPinHigh(int pin) {
		return 0;
	}
}
