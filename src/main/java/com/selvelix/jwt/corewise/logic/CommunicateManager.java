/*
 * Chooses the printing link at send time. setCommunicateService stores the services under this
 * object's lock. sendText takes a snapshot of them, checks that the chosen link is open, writes,
 * and then checks again, because a failed write leaves the link closed.
 */
package com.selvelix.jwt.corewise.logic;

import com.selvelix.jwt.core.bt.BluetoothChatService;
import com.selvelix.jwt.core.bt.CommonBluetoothChatServ;
import com.selvelix.jwt.core.bt.SerialPortService;
import com.selvelix.jwt.corewise.cp800.SerialPortManager;

/**
 * Sends print text through the CP810 Bluetooth service or the CP810S serial service, whichever
 * is set. The service's sendText writes it GBK-encoded and followed by line feeds.
 */
public class CommunicateManager {

	private BluetoothChatService bluetoothService;
	private SerialPortService serialService;

	/**
	 * Sets the services to send through; either may be null. The serial one is used when both
	 * are set.
	 */
	public synchronized void setCommunicateService(BluetoothChatService bluetooth,
			SerialPortService serial) {
		bluetoothService = bluetooth;
		serialService = serial;
	}

	/**
	 * Sends text on the calling thread, which blocks until the bytes are written. Returns false
	 * if text or the service is null, the link is not open, or the write failed.
	 */
	public boolean sendText(String text) {
		CommonBluetoothChatServ service;
		// The write happens outside the lock, so a long print does not hold up
		// setCommunicateService.
		synchronized (this) {
			service = serialService != null ? serialService : bluetoothService;
		}
		if (text == null || service == null || !isOpen(service)) {
			return false;
		}
		service.sendText(text);
		// Both services drop a write on a closed link and close the link when a write fails.
		return isOpen(service);
	}

	private static boolean isOpen(CommonBluetoothChatServ service) {
		if (service instanceof SerialPortService) {
			// SerialPortService writes to the shared port whenever that port is open.
			return SerialPortManager.getInstance().isOpen();
		}
		// The Bluetooth service's open state is its bConnect_State, read under that service's own
		// monitor.
		synchronized (service) {
			return service.bConnect_State;
		}
	}
}
