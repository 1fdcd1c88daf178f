/*
 * Stand-in for the vendor device SDK's GPIO device of the CFON840 terminal (the device cannot be
 * had here). As on a machine without the device node, the constructor throws unless the terminal
 * is there (com.bw.spdev.SpDev.setPresent); setPinHigh does nothing and answers 0.
 */
package com.cydaza.misc;

import com.bw.spdev.SpDev;

public class MiscDevice {

	public MiscDevice(String devPath, int arg) {
		if (!SpDev.isPresent()) {
			throw new IllegalStateException("no such device: " + devPath);
		}
	}

	public int setPinHigh(int pin) {
		return 0;
	}
}
