/*
 * Prints over Bluetooth through the BluetoothPrinter SDK. connect gets or creates a printer for
 * the device and opens its connection. The SDK's status messages reach mHandler, which turns codes
 * 100, 101, 102 and 103 into onConnect, onConnectSuccess, onConnectFail and onConnectLost.
 */
package com.selvelix.jwt.core.bt;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.printer.bluetooth.android.BluetoothPrinter;

/**
 * C-P50蓝牙串口连接类
 */
public class CP50BluetoothChatServ extends CommonBluetoothChatServ implements
		CardReadServiceIntf {

	/**
	 * Static, so one printer is shared by every instance and kept until isPrinterNull reports it
	 * gone.
	 */
	private static BluetoothPrinter btPrinter;
	
	@Override
	public void sendText(String printerBuffer) {
		btPrinter.printText(printerBuffer);
	}

	@Override
	public int read(byte[] responseData, int timeout) {
		return 100;
	}

	@Override
	public void write(byte[] requestData) {
	}

	/** The SDK gives no raw link, so no reader answers here (the fingerprint calls fail). */
	@Override
	public int read(byte[] responseData, int offset, int len, int timeout) {
		return -1;
	}

	@Override
	public int readCard(byte[] ret, int mode, int timeout) {
		return -1;
	}

	@Override
	public void connect(Object device) {
		getInstance((BluetoothDevice)device).openConnection();
	}

	 private BluetoothPrinter getInstance(BluetoothDevice device) {
		 // An existing printer is reused even if a different device is passed; the device is only
		 // used when a new printer is made.
		 if (btPrinter == null || btPrinter.isPrinterNull()) {
			 btPrinter = new BluetoothPrinter(device);
		     // The handler is attached only on creation, so a later instance reusing the static
		     // printer still reports to the creating instance's handler.
		     btPrinter.setHandler(mHandler);
		     btPrinter.setEncoding("utf8");
		 }
		 return btPrinter;
	 }
	 
     /**
      * The no-argument Handler binds to the Looper of the thread that constructs this object, so
      * that thread must have one.
      */
     protected final Handler mHandler = new Handler() {

    	 @Override
    	 public void handleMessage(Message msg) {
    		 super.handleMessage(msg);
    		 
    		 switch (msg.what) {
    		 case 100:
    			 if(onConnectListener != null){
    				 onConnectListener.onConnect();
    			 }
    			 break;
                
    		 case 102:
    			 if(onConnectListener != null){
    				 onConnectListener.onConnectFail();
    			 }
                 break;
                
    		 case 101:
    			 if(onConnectListener != null){
    				 onConnectListener.onConnectSuccess();
    			 }
    			 break;
                
    		 case 103:
    			 if(onConnectListener != null){
    				 onConnectListener.onConnectLost();
    			 }
    			 break;
    		 }
    	 }
     };
}
