/*
 * Stand-in for the options of the Baidu location SDK's client (the SDK cannot be had here):
 * LocationClient reads whether GPS is opened and the scan span; the rest is only kept.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	int scanSpan;
	String coorType;
	String prodName;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	/**
	 * Baidu's SDK takes a span under 1000 ms as one fix only; here it is just the least time
	 * between updates.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
