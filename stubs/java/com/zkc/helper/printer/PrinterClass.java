/*
 * Stand-in for the vendor device SDK of the zkc Bluetooth printer (the device cannot be had here).
 * It does no hardware work: getState answers 0, a state that means "disconnected" (2 would be
 * connecting, 3 connected, 4 and 5 connection lost).
 */
package com.zkc.helper.printer;

public class PrinterClass {

	public int getState() {
		return 0;
	}
}
