/*
 * Base for the printer and reader links: subclasses supply sendText, read, write and connect. They
 * report connection state to the OnConnectListener set through setOnConnectListener.
 * notifyListener lets a subclass raise an event from any thread and have the listener called on
 * the thread of the given handler.
 */
package com.selvelix.jwt.core.bt;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import java.util.UUID;

/**
 * 串口通信接口及监听联接接口
 */
public abstract class CommonBluetoothChatServ {

	/**
	 * Event codes for notifyListener; CONNECTION_START takes 103.
	 */
	public static final int CONNECTION_SUCCESS = 100;
	public static final int CONNECTION_FAIL = 101;
	public static final int CONNECTION_LOST = 102;
	/** A connection attempt has begun. */
	protected static final int CONNECTION_START = 103;
	
	// Debugging
    protected static final String TAG = "BluetoothChatService";
    protected static final boolean D = true;

    protected static final String NAME = "BluetoothChat";

    // Serial Port Profile UUID
    protected static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	protected OnConnectListener onConnectListener;
    
    public boolean bConnect_State = false;
    
    /**
     * Static, so one buffer is shared by all instances.
     */
    public static StringBuffer hexString = new StringBuffer();
    
    public abstract void sendText(String printerBuffer);
    
    public abstract int read(byte[] ret, int timeout);
    
	public abstract void write(byte[] requestData);
	
    public abstract void connect(Object device);

	/**
	 * getDefaultAdapter returns null on hardware without Bluetooth.
	 */
	protected BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

	public void setOnConnectListener(OnConnectListener onConnectListener) {
		this.onConnectListener = onConnectListener;
	}

	/** Tells the listener of a CONNECTION_* event on the handler's thread. */
	protected void notifyListener(Handler handler, final int event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the runnable runs, not when it is posted, so one
				// replaced or cleared in between is honoured; the local copy keeps the null check
				// and the call on one reference.
				OnConnectListener l = onConnectListener;
				if (l == null) {
					return;
				}
				// Codes outside the four constants are ignored.
				switch (event) {
				case CONNECTION_START:
					l.onConnect();
					break;
				case CONNECTION_SUCCESS:
					l.onConnectSuccess();
					break;
				case CONNECTION_FAIL:
					l.onConnectFail();
					break;
				case CONNECTION_LOST:
					l.onConnectLost();
					break;
				}
			}
		});
	}
	
	/**
	 * 蓝牙连接监听接口
	 *
	 */
	public interface OnConnectListener {
		void onConnect();
		void onConnectLost();
		void onConnectSuccess();
		void onConnectFail();
	}
}
