/*
 * Stand-in for the vendor device SDK of the C-P50 Bluetooth printer (the device cannot be had
 * here). A run puts a printer at a Bluetooth address with place(address) and takes it away with
 * remove(address). openConnection reports "connecting" (Handler what 100), then "connected"
 * (101) when a printer is at the device's address, else "failed" (102); taking a connected
 * printer away reports "lost" (103). printText keeps the text of a connected printer in
 * getPrinted() and answers 0; without a connection it prints nothing and answers -1.
 */
package com.printer.bluetooth.android;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BluetoothPrinter {

	private static final int MSG_CONNECTING = 100;
	private static final int MSG_CONNECTED = 101;
	private static final int MSG_CONNECT_FAILED = 102;
	private static final int MSG_CONNECTION_LOST = 103;

	private static final Set<String> placed = new HashSet<String>();
	private static final List<BluetoothPrinter> connected = new ArrayList<BluetoothPrinter>();
	private static final List<String> printed = new ArrayList<String>();

	private final String address;
	private Handler handler;

	public BluetoothPrinter(BluetoothDevice device) {
		address = device == null ? null : device.getAddress();
	}

	/** Puts a printer at address, so that a connection to it succeeds. */
	public static synchronized void place(String address) {
		placed.add(address);
	}

	/** Takes the printer at address away; its connections are lost. */
	public static synchronized void remove(String address) {
		placed.remove(address);
		for (BluetoothPrinter p : new ArrayList<BluetoothPrinter>(connected)) {
			if (address.equals(p.address)) {
				connected.remove(p);
				p.send(MSG_CONNECTION_LOST);
			}
		}
	}

	/** Texts printed so far, oldest first (a copy). */
	public static synchronized List<String> getPrinted() {
		return new ArrayList<String>(printed);
	}

	/** Forgets every printer, connection and printed text. */
	public static synchronized void reset() {
		placed.clear();
		connected.clear();
		printed.clear();
	}

	public boolean isPrinterNull() {
		synchronized (BluetoothPrinter.class) {
			return !connected.contains(this);
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setEncoding(String encoding) {
	}

	public void openConnection() {
		send(MSG_CONNECTING);
		synchronized (BluetoothPrinter.class) {
			if (!placed.contains(address)) {
				send(MSG_CONNECT_FAILED);
				return;
			}
			if (!connected.contains(this)) {
				connected.add(this);
			}
		}
		send(MSG_CONNECTED);
	}

	public int printText(String text) {
		synchronized (BluetoothPrinter.class) {
			if (!connected.contains(this)) {
				return -1;
			}
			printed.add(text);
			return 0;
		}
	}

	private void send(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
