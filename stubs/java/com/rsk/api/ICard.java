/*
 * Stand-in for the vendor device SDK of the built-in ID-card reader (the device cannot be had
 * here). It does no hardware work. A run puts a card to the reader with put(number): then Open
 * answers 0 and Read hands that card's number over. With none there it answers as a machine
 * without the reader: Open and Read return -1 (no reader, nothing read). Close returns 0.
 */
package com.rsk.api;

public class ICard {

	/** The ID number on the card at the reader, null when none is there. */
	private static String card;

	/** Puts a card holding idNum to the reader; null takes it away. */
	public static synchronized void put(String idNum) {
		card = idNum;
	}

	public static synchronized int Open() {
		return card == null ? -1 : 0;
	}

	public static synchronized int Read(ICardInfo info) {
		if (card == null) {
			return -1;
		}
		info.id_num = card;
		return 0;
	}

	public static int Close() {
		return 0;
	}
}
