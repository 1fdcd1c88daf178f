/*
 * Adapts the CP800 serial port to the common Bluetooth chat service. Writes and reads go straight
 * to the SerialPortManager singleton. Text goes through one PrinterAPI followed by print commands.
 * connect opens the port only when it is closed, then initializes the printer and reports success
 * or failure to the listener.
 */
package com.selvelix.jwt.corewise.cp800;

import com.selvelix.jwt.core.bt.CardReadServiceIntf;
import com.selvelix.jwt.core.bt.CommonBluetoothChatServ;

/**
 * The CP800's printer and fingerprint module on the shared serial port, which stays open between
 * texts.
 */
public class CP800ChatServ extends CommonBluetoothChatServ implements CardReadServiceIntf{

	PrinterAPI printApi = new PrinterAPI();
	
	@Override
	public void write(byte[] requestData) {
		SerialPortManager.getInstance().write(requestData);
	}

	@Override
	public void sendText(String text) {
		printApi.printPaper(text);
		// printPaper sends nothing for empty text, but these five print commands are still sent,
		// each as its own packet.
		printApi.doPrintPaper();
		printApi.doPrintPaper();
		printApi.doPrintPaper();
		printApi.doPrintPaper();
		printApi.doPrintPaper();
	}

	@Override
	public int read(byte[] responseData, int timeout) {
		// Waits up to timeout ms for the first byte, then reads until the line is quiet.
		return SerialPortManager.getInstance().readFixedLength(responseData, timeout, -1);
	}

	@Override
	public void connect(Object device) {
		// onConnect fires before the port is checked, so listeners see it even when opening then
		// fails.
		onConnectListener.onConnect();
		try {
			boolean curStatus = SerialPortManager.getInstance().isOpen();

			if (!curStatus) {
				curStatus = SerialPortManager.getInstance().openSerialPort();

				if (!curStatus) {
					onConnectListener.onConnectFail();
				} else {
					printApi.initPrint();
					onConnectListener.onConnectSuccess();
				}

			} else {
				printApi.initPrint();
				onConnectListener.onConnectSuccess();
			}

		} catch (Exception e) {
			onConnectListener.onConnectFail();
			e.printStackTrace();
		}
	}

	@Override
	public int readCard(byte[] buffer, int waitTime, int endDataTimeout){
		return SerialPortManager.getInstance().read(buffer, waitTime, endDataTimeout);
	}

	@Override
	public int read(byte[] out, int offset, int requestLength, int timeout) {
		return SerialPortManager.getInstance().readFixedLength(out, offset, requestLength, timeout);
	}

}
