/*
 * Small stand-in for the PHPRPC client, written for this project from what its callers need (it is
 * not the PHPRPC library). Base64 with the standard alphabet, '=' padding and no line breaks.
 * decode skips characters outside the alphabet (such as line breaks), as a MIME decoder does.
 */
package org.phprpc.util;

public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
