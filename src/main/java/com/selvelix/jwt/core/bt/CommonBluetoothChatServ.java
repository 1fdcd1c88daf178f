package com.selvelix.jwt.core.bt;

import android.bluetooth.BluetoothAdapter;

import java.util.UUID;

/**
 * 串口通信接口及监听联接接口
 */
public abstract class CommonBluetoothChatServ {

	public static final int CONNECTION_SUCCESS = 100;
	public static final int CONNECTION_FAIL = 101;
	public static final int CONNECTION_LOST = 102;
	
	// Debugging
    protected static final String TAG = "BluetoothChatService";
    protected static final boolean D = true;

    protected static final String NAME = "BluetoothChat";

    // Serial Port Profile UUID
    protected static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	protected OnConnectListener onConnectListener;
    
    public boolean bConnect_State = false;
    
    public static StringBuffer hexString = new StringBuffer();
    
    public abstract void sendText(String printerBuffer);
    
    public abstract int read(byte[] ret, int timeout);
    
	public abstract void write(byte[] requestData);
	
    public abstract void connect(Object device);

	protected BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

	public void setOnConnectListener(OnConnectListener onConnectListener) {
		this.onConnectListener = onConnectListener;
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
