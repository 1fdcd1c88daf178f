/*
 * Pairs a stored code with its label; toString returns the label, so adapters that show toString()
 * display the text.
 */
package com.selvelix.jwt.bean;

/**
 * A choice in a spinner or list: the code kept (key) and the text shown (value).
 */
public class SpiItem {
	private String key;
	private String value;

	public SpiItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
