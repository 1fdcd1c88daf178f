/*
 * Stand-in for the vendor device SDK of the built-in ID-card reader (the device cannot be had
 * here). It does no hardware work and answers as a machine without the reader: Open and Read
 * return -1 (no reader, nothing read), Close returns 0.
 */
package com.rsk.api;

public class ICard {

	public static int Open() {
		return -1;
	}

	public static int Read(ICardInfo info) {
		return -1;
	}

	public static int Close() {
		return 0;
	}
}
