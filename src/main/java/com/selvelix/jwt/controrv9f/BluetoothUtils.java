/*
 * Converts hex text, held as bytes, into raw bytes.
 */
package com.selvelix.jwt.controrv9f;

public class BluetoothUtils {

	// Hex text, two characters a byte ("930A06"), as the bytes it names.
	public static byte[] hex2byte(byte[] hex) {
		byte[] bytes = new byte[hex.length / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair is read in base 16 and cut to a byte, so "FF" becomes -1; an odd last
			// character is ignored.
			bytes[i] = (byte) Integer.parseInt(new String(hex, 2 * i, 2), 16);
		}
		return bytes;
	}
}
