/*
 * Hashes text into a fixed-length hex check code.
 */
package com.selvelix.jwt.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Check codes.
 */
public class Auth {

	/** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
	public static String MD5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				// The mask turns the signed byte into 0..255, so every byte gives exactly two
				// digits: -1 gives ff and 10 gives 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
