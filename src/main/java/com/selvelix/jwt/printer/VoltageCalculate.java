/*
 * Holds the printer service that a battery query would go through, and answers that query.
 * getBatteryPercent never reads chatService, so setting the service changes nothing yet.
 */
package com.selvelix.jwt.printer;

import com.selvelix.jwt.core.bt.CommonBluetoothChatServ;

/**
 * 打印机电量. Battery level of the printer behind the connected service, for batteryComponent.
 * None of the printer services reports its battery, so the level is unknown (0) and the battery
 * icon keeps its default picture.
 */
public class VoltageCalculate {

	/** The service the level would be asked through. */
	private volatile CommonBluetoothChatServ chatService;

	/**
	 * The field is volatile, so a service set on one thread is seen by a query on another. Null is
	 * stored as given.
	 */
	public void setChatService(CommonBluetoothChatServ chatService) {
		this.chatService = chatService;
	}

	/**
	 * Battery level 1..100, or 0 when it is not known. The printers' protocols carry no battery
	 * level, so this is always 0 for now; a service that learns to ask would be asked here.
	 */
	public int getBatteryPercent() {
		return 0;
	}
}
