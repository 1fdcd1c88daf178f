/*
 * Stand-in for the vendor device SDK of the C-P50 Bluetooth printer (the device cannot be had
 * here). It does no hardware work: openConnection reports "connecting" (Handler what 100) and
 * then "failed" (what 102); it never connects, so isPrinterNull answers true and printText does
 * nothing and answers -1.
 */
package com.printer.bluetooth.android;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

public class BluetoothPrinter {

	private static final int MSG_CONNECTING = 100;
	private static final int MSG_CONNECT_FAILED = 102;

	private Handler handler;

	public BluetoothPrinter(BluetoothDevice device) {
	}

	public boolean isPrinterNull() {
		return true;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setEncoding(String encoding) {
	}

	public void openConnection() {
		if (handler != null) {
			handler.sendEmptyMessage(MSG_CONNECTING);
			handler.sendEmptyMessage(MSG_CONNECT_FAILED);
		}
	}

	public int printText(String text) {
		return -1;
	}
}
