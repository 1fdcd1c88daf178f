/*
 * Stand-in for the vendor device SDK of the on-board printer (the device cannot be had here).
 * It does no hardware work: power and print calls answer 0 (ok) and do nothing, and the text
 * handed to PrintChars is kept in a list so a test can read what was printed.
 */
package com.rsk.api;

import java.util.ArrayList;
import java.util.List;

public class RskApi {

	private static final List<String> printed = new ArrayList<String>();

	public static int ZGOpenPower() {
		return 0;
	}

	public static int ZGClosePower() {
		return 0;
	}

	public static int PrintOpen() {
		return 0;
	}

	public static int PrintClose() {
		return 0;
	}

	public static int PrintChars(String text) {
		synchronized (printed) {
			printed.add(text);
		}
		return 0;
	}

	/** Texts passed to PrintChars so far, oldest first (a copy). */
	public static List<String> getPrinted() {
		synchronized (printed) {
			return new ArrayList<String>(printed);
		}
	}

	public static void clearPrinted() {
		synchronized (printed) {
			printed.clear();
		}
	}

	public static int PrintSetMarginRight(byte margin) {
		return 0;
	}

	public static int PrintSetMarginLeft(byte margin) {
		return 0;
	}

	public static int PrintSetDotLine(byte dots) {
		return 0;
	}

	public static int PrintSetLayout(byte layout) {
		return 0;
	}

	public static int PrintSetGray(byte gray) {
		return 0;
	}

	public static int PrintSetColor(byte color) {
		return 0;
	}

	public static int PrintSetCharMode(byte mode, byte size) {
		return 0;
	}

	public static int PrintSetSpeed(byte speed) {
		return 0;
	}

	public static int DeviceSwitch(int on) {
		return 0;
	}
}
