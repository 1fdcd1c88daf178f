/*
 * Stand-in for the vendor device SDK's device entry of the zkc Bluetooth printer (the device
 * cannot be had here). It does no hardware work; it only holds the address.
 */
package com.zkc.helper.printer;

public class Device {

	public String deviceAddress;
}
