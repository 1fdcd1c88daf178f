/*
 * Converts text into hex of its GBK bytes for byte protocols, and turns hex text back into raw
 * bytes.
 */
package com.selvelix.util;

import java.nio.charset.Charset;

// 十六进制字符串与字节的转换
public class DataUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Encodes str as GBK and returns its bytes as upper-case hex, two digits a byte, no separator.
	 * Example: "A中" gives "41D6D0".
	 */
	public static String str2Hexstr(String str) {
		// Characters that GBK lacks are encoded as the byte for '?'.
		byte[] bytes = str.getBytes(Charset.forName("GBK"));
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// The byte shifts with its sign, so the mask keeps only the high nibble: 0xD6 is -42,
			// and -42 >> 4 masked gives D.
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]);
			sb.append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Turns hex text, two digits a byte, upper or lower case, into bytes. Example: "930a06" gives
	 * {0x93, 0x0A, 0x06}. Throws IllegalArgumentException for an odd length or a non-hex digit.
	 */
	public static byte[] hexStringTobyte(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + hex.length());
		}
		// An empty string gives an empty array.
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + hex.substring(2 * i, 2 * i + 2));
			}
			// Bytes over 0x7F turn negative in the cast: 0x93 becomes -109.
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
