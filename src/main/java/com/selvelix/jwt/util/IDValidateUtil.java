/*
 * Checks an ID number's form and its birth date, and for the long form also its check character.
 */
package com.selvelix.jwt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 身份证号码校验: 15 digits, or 17 digits and a check character (0-9 or X) that fits the
 * GB 11643 weights; the birth date inside must be a real day.
 */
public class IDValidateUtil {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/** Null or anything else is not an ID number. */
	public static boolean isIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		if (idcard.matches("\\d{15}")) {
			// The short form holds a two-digit year at 6..11, so 19 is put in front. The short
			// form has no check character to test.
			return isDate("19" + idcard.substring(6, 12));
		}
		if (!idcard.matches("\\d{17}[0-9Xx]") || !isDate(idcard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum mod 11 picks the expected character, and a lower-case x is compared as
		// X.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing refuses a date such as 19990230 instead of rolling it into March.
		sdf.setLenient(false);
		try {
			sdf.parse(yyyyMMdd);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
