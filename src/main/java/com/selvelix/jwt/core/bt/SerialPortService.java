package com.selvelix.jwt.core.bt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * CP810S 串口连接类. One shared serial port, opened with plain java.io streams on the tty at
 * devicePath, so its line settings (speed, raw mode) are those the system gave it. connect(null)
 * opens it on a worker thread; the listener hears onConnect, then onConnectSuccess or
 * onConnectFail, and onConnectLost when a write fails, all on the main thread.
 */
public class SerialPortService extends CommonBluetoothChatServ implements
		CardReadServiceIntf {

	/** The tty opened by connect. */
	public static String devicePath = "/dev/ttyS1";

	/** Quiet time that ends a read of "whatever comes". */
	private static final int END_GAP_MS = 100;
	private static final int POLL_MS = 10;

	/** Paper feed after a text, as on the CP800. */
	private static final byte[] FEED = new byte[] { 0x0A, 0x0A, 0x0A, 0x0A, 0x0A };

	private static SerialPortService instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Object readLock = new Object();
	private final Object writeLock = new Object();

	private volatile InputStream in;
	private volatile OutputStream out;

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
		post(CONNECT);
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(open() ? SUCCESS : FAIL);
			}
		}, "SerialPortConnect").start();
	}

	private synchronized boolean open() {
		if (in != null && out != null) {
			return true;
		}
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(devicePath);
			// Append mode changes nothing on a tty and keeps a plain file standing in for one.
			out = new FileOutputStream(devicePath, true);
			in = fin;
			bConnect_State = true;
			return true;
		} catch (IOException e) {
			Log.e(TAG, "open " + devicePath + " failed", e);
		} catch (SecurityException e) {
			Log.e(TAG, "open " + devicePath + " refused", e);
		}
		closeQuietly(fin);
		in = null;
		out = null;
		bConnect_State = false;
		return false;
	}

	private synchronized void close() {
		InputStream i = in;
		OutputStream o = out;
		in = null;
		out = null;
		bConnect_State = false;
		closeQuietly(i);
		closeQuietly(o);
	}

	/**
	 * Prints text encoded as GBK, then feeds the paper.
	 */
	@Override
	public void sendText(String printerBuffer) {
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
		synchronized (writeLock) {
			OutputStream o = out;
			if (o == null) {
				Log.w(TAG, "write on a closed port");
				return;
			}
			try {
				o.write(requestData);
				o.flush();
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
				close();
				post(LOST);
			}
		}
	}

	/**
	 * Waits up to timeout ms for the first byte, then reads until the line is quiet for 100 ms or
	 * ret is full. Returns the byte count, 0 if nothing came, -1 if the port is closed.
	 */
	@Override
	public int read(byte[] ret, int timeout) {
		synchronized (readLock) {
			InputStream i = in;
			if (i == null) {
				return -1;
			}
			try {
				int n = 0;
				long deadline = now() + timeout;
				while (n < ret.length) {
					int avail = i.available();
					if (avail > 0) {
						int r = i.read(ret, n, Math.min(avail, ret.length - n));
						if (r < 0) {
							break;
						}
						n += r;
						deadline = now() + END_GAP_MS;
					} else if (now() >= deadline || !pause()) {
						break;
					}
				}
				return n;
			} catch (IOException e) {
				Log.e(TAG, "read failed", e);
				return -1;
			}
		}
	}

	/**
	 * Reads into responseData from offset until len bytes have come or timeout ms have passed.
	 * Returns the byte count (fewer than len on a timeout), -1 if the port is closed.
	 */
	@Override
	public int read(byte[] responseData, int offset, int len, int timeout) {
		synchronized (readLock) {
			InputStream i = in;
			if (i == null) {
				return -1;
			}
			len = Math.min(len, responseData.length - offset);
			try {
				int n = 0;
				long deadline = now() + timeout;
				while (n < len) {
					int avail = i.available();
					if (avail > 0) {
						int r = i.read(responseData, offset + n, Math.min(avail, len - n));
						if (r < 0) {
							break;
						}
						n += r;
					} else if (now() >= deadline || !pause()) {
						break;
					}
				}
				return n;
			} catch (IOException e) {
				Log.e(TAG, "read failed", e);
				return -1;
			}
		}
	}

	/**
	 * Reads one reply as read(ret, timeout) does; the serial line has a single mode, so mode is
	 * not used.
	 */
	@Override
	public int readCard(byte[] ret, int mode, int timeout) {
		return read(ret, timeout);
	}

	private static final int CONNECT = 0;
	private static final int SUCCESS = 1;
	private static final int FAIL = 2;
	private static final int LOST = 3;

	/** Calls the listener on the main thread. */
	private void post(final int event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnConnectListener l = onConnectListener;
				if (l == null) {
					return;
				}
				switch (event) {
				case CONNECT:
					l.onConnect();
					break;
				case SUCCESS:
					l.onConnectSuccess();
					break;
				case FAIL:
					l.onConnectFail();
					break;
				case LOST:
					l.onConnectLost();
					break;
				}
			}
		});
	}

	/** Real time in ms, also under a test's paused clock. */
	private static long now() {
		return System.nanoTime() / 1000000L;
	}

	/** Sleeps one poll interval; false if the thread was interrupted. */
	private static boolean pause() {
		try {
			Thread.sleep(POLL_MS);
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
