/*
 * Owns the one open tty for the whole app and gives every caller the same instance. openSerialPort
 * and closeSerialPort swap the two stream fields under the instance's monitor. Reads and writes
 * take a snapshot of a field, so a null stream means closed to all of them. Every read goes into
 * one private polling loop that waits for bytes with available and sleeps; the public read methods
 * only choose the deadline rules.
 */
package com.selvelix.jwt.corewise.cp800;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The CP800's serial port, shared by the printer, the fingerprint module and the barcode scanner.
 * The tty at devicePath is opened with plain java.io streams, so its line settings (speed, raw
 * mode) are those the system gave it. Writes and reads each take their own lock, so one thread
 * can write while another waits for data.
 */
public class SerialPortManager {

	private static final String TAG = "SerialPortManager";

	/** Set when the port is in RFID mode; BarCodeAPI clears it. */
	public static boolean switchRFID = false;

	/** The tty opened by openSerialPort. */
	public static String devicePath = "/dev/ttyS1";

	/** How often a waiting read looks for new bytes. */
	private static final int POLL_MS = 10;

	/** Quiet time that ends a readFixedLength with no length. */
	private static final int END_GAP_MS = 100;

	private static SerialPortManager instance;

	private final Object readLock = new Object();
	private final Object writeLock = new Object();

	/**
	 * Volatile so that a close on one thread is seen by readers and writers on other threads.
	 */
	private volatile InputStream in;
	private volatile OutputStream out;

	private SerialPortManager() {
	}

	public static synchronized SerialPortManager getInstance() {
		if (instance == null) {
			instance = new SerialPortManager();
		}
		return instance;
	}

	public boolean isOpen() {
		return in != null && out != null;
	}

	/**
	 * Opens devicePath for reading and writing. Returns true if the port is open afterwards.
	 */
	public synchronized boolean openSerialPort() {
		if (isOpen()) {
			return true;
		}
		FileInputStream fin = null;
		try {
			// If opening the output throws, the input already opened is closed below and both
			// fields are left null.
			fin = new FileInputStream(devicePath);
			// Append mode changes nothing on a tty and keeps a plain file standing in for one.
			out = new FileOutputStream(devicePath, true);
			in = fin;
			return true;
		} catch (IOException | SecurityException e) {
			Log.e(TAG, "open " + devicePath + " failed", e);
			closeQuietly(fin);
			in = null;
			out = null;
			return false;
		}
	}

	public synchronized void closeSerialPort() {
		InputStream i = in;
		OutputStream o = out;
		in = null;
		out = null;
		closeQuietly(i);
		closeQuietly(o);
	}

	/**
	 * Writes data at once. Does nothing if the port is closed; a write error closes the port.
	 */
	public void write(byte[] data) {
		synchronized (writeLock) {
			OutputStream o = out;
			if (o == null) {
				Log.w(TAG, "write on a closed port");
				return;
			}
			try {
				o.write(data);
				o.flush();
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
				// A failed write closes the whole port, so later reads return -1 and
				// SerialPortService sees the port go from open to closed.
				closeSerialPort();
			}
		}
	}

	/**
	 * Waits up to waitMs for the first byte, then goes on reading until endGapMs pass with no new
	 * byte or buf is full. Returns the number of bytes read, 0 if nothing came, -1 if the port is
	 * closed.
	 */
	public int read(byte[] buf, int waitMs, int endGapMs) {
		return read(buf, 0, buf.length, waitMs, endGapMs);
	}

	/**
	 * Reads into buf until len bytes have come or timeoutMs have passed. A negative len means
	 * "whatever comes": wait up to timeoutMs, stop when the line is quiet. Returns the number of
	 * bytes read.
	 */
	public int readFixedLength(byte[] buf, int timeoutMs, int len) {
		// This form takes the timeout before len; the four-argument form takes it after offset and
		// len.
		if (len < 0) {
			return read(buf, timeoutMs, END_GAP_MS);
		}
		return readFixedLength(buf, 0, len, timeoutMs);
	}

	/**
	 * Reads into buf from offset until len bytes have come or timeoutMs have passed. Returns the
	 * number of bytes read (fewer than len on a timeout), -1 if the port is closed.
	 */
	public int readFixedLength(byte[] buf, int offset, int len, int timeoutMs) {
		// endGapMs -1 keeps the deadline fixed at the start time plus timeoutMs.
		return read(buf, offset, len, timeoutMs, -1);
	}

	/**
	 * Reads into buf from offset until len bytes have come or the deadline passes: waitMs from
	 * the start and, with endGapMs 0 or more, endGapMs after each new byte. Returns the number of
	 * bytes read, -1 if the port is closed.
	 */
	private int read(byte[] buf, int offset, int len, int waitMs, int endGapMs) {
		synchronized (readLock) {
			InputStream i = in;
			if (i == null) {
				return -1;
			}
			// len is cut to the room left in buf after offset.
			len = Math.min(len, buf.length - offset);
			try {
				int n = 0;
				long deadline = now() + waitMs;
				while (n < len) {
					// Only bytes already available are read, so the read call does not wait for
					// more than is there; the waiting happens in pause.
					int avail = i.available();
					if (avail > 0) {
						int r = i.read(buf, offset + n, Math.min(avail, len - n));
						if (r < 0) {
							break;
						}
						n += r;
						// With waitMs 3000 and endGapMs 100, bytes arriving at 500 ms and 620 ms
						// move the deadline to 720 ms, when the read ends.
						if (endGapMs >= 0) {
							deadline = now() + endGapMs;
						}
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

	/** Real time in ms, also under a test's paused clock. */
	private static long now() {
		// nanoTime is monotonic, so a change to the wall clock does not move a deadline.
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
