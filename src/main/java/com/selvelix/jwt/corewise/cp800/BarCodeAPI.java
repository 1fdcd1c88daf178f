/*
 * Sends a fixed scan command on the shared serial port and copies the reply bytes into the
 * caller's array, returning their count, or 0 when nothing arrives.
 */
package com.selvelix.jwt.corewise.cp800;

import android.util.Log;

public class BarCodeAPI {

	private static final byte[] START_SCAN = new byte[]{(byte) 0xCA, (byte) 0xDF, (byte) 0x02, (byte) 0x36, 0x00, (byte) 0xE3};
	
	private boolean isOpen = false;
	
	private static final byte[] buffer = new byte[1024];

	public BarCodeAPI() {
		SerialPortManager.switchRFID = false;
	}
	
	public boolean isOpen() {
		return isOpen;
	}
	
	public int startScan(byte[] inBuffer) {
		int nRet = 0;
		SerialPortManager.getInstance().write(START_SCAN);

		int length = SerialPortManager.getInstance().read(buffer, 3000, 100);
		Log.i("whw", "startScan length=" + length);

		if(length > 0){
			// inBuffer needs room for length bytes, up to 1024, or arraycopy throws.
			System.arraycopy(buffer, 0, inBuffer, 0, length);
			nRet = length;
		}

		return nRet;
	}
}
