/*
 * Gives the printer-service calls and the card-reader reads of CardReadServiceIntf over the CP810S
 * serial port. Only one instance exists. Every call goes straight to the shared SerialPortManager,
 * so that port's open state, not this object, decides whether writes and reads do anything.
 * connect sets bConnect_State and a failing write clears it.
 */
package com.selvelix.jwt.core.bt;

import android.os.Handler;
import android.os.Looper;

import com.selvelix.jwt.corewise.cp800.SerialPortManager;

import java.nio.charset.Charset;

/**
 * CP810S 串口连接类. The serial port is the shared one of SerialPortManager; connect(null) opens
 * it on a worker thread, and the listener hears onConnect, then onConnectSuccess or
 * onConnectFail, and onConnectLost when a write fails, all on the main thread.
 */
public class SerialPortService extends CommonBluetoothChatServ implements
		CardReadServiceIntf {

	/** Quiet time that ends a read of "whatever comes". */
	private static final int END_GAP_MS = 100;

	/** Paper feed after a text, as on the CP800. */
	private static final byte[] FEED = new byte[] { 0x0A, 0x0A, 0x0A, 0x0A, 0x0A };

	/**
	 * Created on the first getInstance, under the class lock.
	 */
	private static SerialPortService instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final SerialPortManager port = SerialPortManager.getInstance();

	private SerialPortService() {
	}

	public static synchronized SerialPortService getInstance() {
		if (instance == null) {
			instance = new SerialPortService();
		}
		return instance;
	}

	/**
	 * device is not used (the port is fixed); ConnectActivity passes null.
	 */
	@Override
	public void connect(Object device) {
		// Sent from the calling thread before the worker thread starts.
		notifyListener(mainHandler, CONNECTION_START);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// openSerialPort returns true at once when the port is already open, so a second
				// connect only reports success again.
				bConnect_State = port.openSerialPort();
				notifyListener(mainHandler, bConnect_State ? CONNECTION_SUCCESS : CONNECTION_FAIL);
			}
		}, "SerialPortConnect").start();
	}

	/**
	 * Prints text encoded as GBK, then feeds the paper.
	 */
	@Override
	public void sendText(String printerBuffer) {
		// GBK gives each Chinese character two bytes and each ASCII character one.
		byte[] text = printerBuffer.getBytes(Charset.forName("GBK"));
		byte[] data = new byte[text.length + FEED.length];
		System.arraycopy(text, 0, data, 0, text.length);
		System.arraycopy(FEED, 0, data, text.length, FEED.length);
		write(data);
	}

	/**
	 * Does nothing if the port is closed; a write error closes it and reports onConnectLost.
	 */
	@Override
	public void write(byte[] requestData) {
		// SerialPortManager.write closes the port when a write throws, so open before and closed
		// after means this write failed. A write on a port that was already closed changes nothing
		// and reports nothing.
		boolean wasOpen = port.isOpen();
		port.write(requestData);
		if (wasOpen && !port.isOpen()) {
			bConnect_State = false;
			notifyListener(mainHandler, CONNECTION_LOST);
		}
	}

	/**
	 * Waits up to timeout ms for the first byte, then reads until the line is quiet for 100 ms or
	 * ret is full. Returns the byte count, 0 if nothing came, -1 if the port is closed.
	 */
	@Override
	public int read(byte[] ret, int timeout) {
		return port.read(ret, timeout, END_GAP_MS);
	}

	/**
	 * Reads into responseData from offset until len bytes have come or timeout ms have passed.
	 * Returns the byte count (fewer than len on a timeout), -1 if the port is closed.
	 */
	@Override
	public int read(byte[] responseData, int offset, int len, int timeout) {
		// Unlike read(ret, timeout), a quiet line does not end this read early; only len bytes or
		// the timeout do.
		return port.readFixedLength(responseData, offset, len, timeout);
	}

	/**
	 * Reads one reply as read(ret, timeout) does; the serial line has a single mode, so mode is
	 * not used.
	 */
	@Override
	public int readCard(byte[] ret, int mode, int timeout) {
		return read(ret, timeout);
	}
}
