/*
 * Small stand-in for the PHPRPC client, written for this project from what its callers need (it is
 * not the PHPRPC library). Converts the values a call returns (byte[] for text, Integer, Long,
 * Double, Boolean, Date or null) to the type a caller asks for. Text is read as UTF-8.
 */
package org.phprpc.util;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Cast {

	private Cast() {
	}

	/** byte[] as is, null as null, anything else as the UTF-8 bytes of its toString(). */
	public static byte[] getBytes(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		return value.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Returns value converted to type: String, Integer/int, Long/long, Double/double,
	 * Boolean/boolean, Date or byte[]. A value that already has the type is returned as is, and
	 * null stays null. Anything else throws ClassCastException.
	 */
	public static Object cast(Object value, Class<?> type) {
		if (value == null || type == null || type == Object.class || type.isInstance(value)) {
			return value;
		}
		if (type == String.class) {
			return text(value);
		}
		if (type == byte[].class) {
			return getBytes(value);
		}
		if (type == Integer.class || type == int.class) {
			return value instanceof Number ? ((Number) value).intValue() : (int) number(value);
		}
		if (type == Long.class || type == long.class) {
			return value instanceof Number ? ((Number) value).longValue() : (long) number(value);
		}
		if (type == Double.class || type == double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : number(value);
		}
		if (type == Boolean.class || type == boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			if (value instanceof Number) {
				return ((Number) value).doubleValue() != 0;
			}
			String s = text(value).trim();
			return !(s.isEmpty() || "0".equals(s) || "false".equalsIgnoreCase(s));
		}
		if (type == Date.class) {
			if (value instanceof Number) {
				return new Date(((Number) value).longValue());
			}
			return date(text(value).trim());
		}
		throw new ClassCastException("cannot cast " + value.getClass().getName() + " to " + type.getName());
	}

	private static String text(Object value) {
		if (value instanceof byte[]) {
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		return value.toString();
	}

	private static double number(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		String s = text(value).trim();
		try {
			return s.matches("[+-]?\\d+") ? Long.parseLong(s) : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new ClassCastException("not a number: \"" + s + "\"");
		}
	}

	private static Date date(String s) {
		if (s.matches("\\d+")) {
			return new Date(Long.parseLong(s));
		}
		String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p).parse(s);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		throw new ClassCastException("not a date: \"" + s + "\"");
	}
}
