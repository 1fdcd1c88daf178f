/*
 * Tracks connections as Link objects: each connect makes a new one and swaps it into current under
 * this object's monitor, so threads still working for an older link see it is stale and close it
 * without reporting. Incoming bytes from the reader thread go into one buffer guarded by rxLock,
 * and read calls block on that lock until bytes arrive, the deadline passes or the link is lost.
 */
package com.selvelix.jwt.core.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * CP810 蓝牙串口连接类. connect(BluetoothDevice) opens an RFCOMM socket to the Serial Port
 * Profile on a worker thread; the listener hears onConnect, then onConnectSuccess or
 * onConnectFail, and onConnectLost when the link breaks, all on the main thread. A reader thread
 * keeps the incoming bytes until read, readCard or the fingerprint API takes them.
 */
public class BluetoothChatService extends CommonBluetoothChatServ implements
		CardReadServiceIntf {

	/** Quiet time that ends a read of "whatever comes". */
	private static final int END_GAP_MS = 100;

	/** Incoming bytes kept at most; older ones are dropped. */
	private static final int RX_MAX = 1024 * 1024;

	/** Paper feed after a text, as on the CP800. */
	private static final byte[] FEED = new byte[] { 0x0A, 0x0A, 0x0A, 0x0A, 0x0A };

	private final Handler mainHandler;

	/** The live link, or null. Replaced by every connect. */
	private Link current;

	private final Object rxLock = new Object();
	/**
	 * The kept bytes occupy rxBuf[0, rxLen); the array starts at 4096 bytes and only grows.
	 */
	private byte[] rxBuf = new byte[4096];
	private int rxLen = 0;

	public BluetoothChatService(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Drops any earlier link (without onConnectLost) and connects to device, a BluetoothDevice.
	 */
	@Override
	public void connect(Object device) {
		// A device of another type throws here before any state changes; a null device reaches
		// open and ends in onConnectFail.
		final Link link = new Link((BluetoothDevice) device);
		Link old;
		synchronized (this) {
			old = current;
			current = link;
			bConnect_State = false;
		}
		// Closed outside the monitor; its closing flag keeps its own reader and connect thread
		// silent.
		if (old != null) {
			old.close();
		}
		// Bytes left from an earlier link are dropped so they cannot answer a new read.
		synchronized (rxLock) {
			rxLen = 0;
		}
		post(CONNECTION_START);
		new Thread(new Runnable() {
			@Override
			public void run() {
				open(link);
			}
		}, "BluetoothConnect").start();
	}

	private void open(Link link) {
		if (link.device == null) {
			fail(link);
			return;
		}
		try {
			if (mAdapter != null) {
				// Discovery slows the connection down.
				mAdapter.cancelDiscovery();
			}
		} catch (SecurityException e) {
			Log.w(TAG, "cancelDiscovery refused", e);
		}
		try {
			BluetoothSocket socket = link.device.createRfcommSocketToServiceRecord(MY_UUID);
			link.socket = socket;
			// A newer connect may have closed this link before socket was set, when close had no
			// socket to shut; this check catches that case.
			if (link.closing) {
				link.close();
				return;
			}
			// Blocks until connected or failed. A close from another thread makes it throw, and
			// fail then reports nothing because the link is no longer current.
			socket.connect();
			link.in = socket.getInputStream();
			link.out = socket.getOutputStream();
		} catch (IOException e) {
			Log.e(TAG, "connect failed", e);
			fail(link);
			return;
		} catch (SecurityException e) {
			Log.e(TAG, "connect refused", e);
			fail(link);
			return;
		}
		synchronized (this) {
			// A newer connect may have come while this one blocked; the stale link is closed
			// quietly.
			if (current != link || link.closing) {
				link.close();
				return;
			}
			bConnect_State = true;
		}
		startReader(link);
		post(CONNECTION_SUCCESS);
	}

	private void fail(Link link) {
		// Always closes; the failure is reported only when this attempt is still the current one.
		link.close();
		synchronized (this) {
			if (current != link) {
				return;
			}
			current = null;
		}
		post(CONNECTION_FAIL);
	}

	/** The link broke: report it once, unless it was closed on purpose. */
	private void lost(Link link) {
		// The reader's end and a write error can both call this; the first clears current, so the
		// second returns at once.
		synchronized (this) {
			if (current != link || link.closing) {
				return;
			}
			current = null;
			bConnect_State = false;
		}
		link.close();
		synchronized (rxLock) {
			// Wake readers waiting for bytes that will not come.
			rxLock.notifyAll();
		}
		post(CONNECTION_LOST);
	}

	private void startReader(final Link link) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				try {
					while (true) {
						int n = link.in.read(buf);
						if (n < 0) {
							break;
						}
						received(buf, n);
					}
				} catch (IOException e) {
					if (!link.closing) {
						Log.e(TAG, "connection lost", e);
					}
				}
				lost(link);
			}
		}, "BluetoothReader").start();
	}

	private void received(byte[] data, int n) {
		synchronized (rxLock) {
			if (rxLen + n > rxBuf.length) {
				int size = rxBuf.length;
				// For example, a 4096-byte buffer holding 4000 with 200 arriving doubles to 8192
				// and the kept bytes are copied over. Growth stops at RX_MAX, which 4096 reaches
				// after eight doublings.
				while (size < rxLen + n && size < RX_MAX) {
					size *= 2;
				}
				if (size > rxBuf.length) {
					byte[] bigger = new byte[size];
					System.arraycopy(rxBuf, 0, bigger, 0, rxLen);
					rxBuf = bigger;
				}
				// At the cap, with 1048500 kept and 1024 arriving, the 948 oldest bytes go,
				// leaving 1047552 before the append fills the buffer exactly. n is at most 1024,
				// from the reader's buffer, so drop never exceeds rxLen.
				if (rxLen + n > rxBuf.length) {
					// Full: drop the oldest bytes.
					int drop = rxLen + n - rxBuf.length;
					System.arraycopy(rxBuf, drop, rxBuf, 0, rxLen - drop);
					rxLen -= drop;
				}
			}
			System.arraycopy(data, 0, rxBuf, rxLen, n);
			rxLen += n;
			rxLock.notifyAll();
		}
	}

	/** Moves up to len kept bytes into dst; call with rxLock held. */
	private int take(byte[] dst, int off, int len) {
		// Shifts what remains to the front, so the kept bytes always start at index 0.
		int n = Math.min(len, rxLen);
		System.arraycopy(rxBuf, 0, dst, off, n);
		System.arraycopy(rxBuf, n, rxBuf, 0, rxLen - n);
		rxLen -= n;
		return n;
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
	 * Does nothing when not connected; a write error ends the link with onConnectLost.
	 */
	@Override
	public void write(byte[] requestData) {
		Link link;
		synchronized (this) {
			// Only a fully opened link is used; it is written outside the monitor so a slow write
			// does not hold up connect.
			link = bConnect_State ? current : null;
		}
		if (link == null) {
			Log.w(TAG, "write while not connected");
			return;
		}
		try {
			// Serialises writers on the same link so two packets never interleave on the socket.
			synchronized (link) {
				link.out.write(requestData);
				link.out.flush();
			}
		} catch (IOException e) {
			Log.e(TAG, "write failed", e);
			lost(link);
		}
	}

	/**
	 * Waits up to timeout ms for the first byte, then reads until the link is quiet for 100 ms or
	 * ret is full. Returns the byte count, 0 if nothing came, -1 if not connected and nothing is
	 * kept.
	 */
	@Override
	public int read(byte[] ret, int timeout) {
		return read(ret, 0, ret.length, timeout, END_GAP_MS);
	}

	/**
	 * Reads into responseData from offset until len bytes have come or timeout ms have passed.
	 * Returns the byte count (fewer than len on a timeout), -1 if not connected and nothing is
	 * kept.
	 */
	@Override
	public int read(byte[] responseData, int offset, int len, int timeout) {
		return read(responseData, offset, len, timeout, -1);
	}

	/**
	 * Takes kept bytes into dst from off until len have come or the deadline passes: timeout ms
	 * from the start and, with endGap 0 or more, endGap ms after each new batch. -1 if not
	 * connected and nothing is kept.
	 */
	private int read(byte[] dst, int off, int len, int timeout, int endGap) {
		// len is clamped to the room left in dst; with 0 the loop never runs and 0 is returned.
		len = Math.min(len, dst.length - off);
		synchronized (rxLock) {
			int n = 0;
			long deadline = now() + timeout;
			while (n < len) {
				// Kept bytes are handed out first, so data that came before a loss can still be
				// read.
				if (rxLen > 0) {
					n += take(dst, off + n, len - n);
					// After each batch the deadline is endGap from that batch, so the timeout no
					// longer limits a steady stream: with endGap 100, bytes every 50 ms keep the
					// read going until dst is full.
					if (endGap >= 0) {
						deadline = now() + endGap;
					}
				} else if (n == 0 && !bConnect_State) {
					// Once some bytes have been taken, a loss returns their count instead of -1.
					return -1;
				} else if (!await(deadline)) {
					break;
				}
			}
			return n;
		}
	}

	/**
	 * Reads one reply as read(ret, timeout) does; the link has a single mode, so mode is not used.
	 */
	@Override
	public int readCard(byte[] ret, int mode, int timeout) {
		return read(ret, timeout);
	}

	/** Waits on rxLock (held) until new bytes or deadline; false once the deadline has passed. */
	private boolean await(long deadline) {
		// A true return only means the thread woke, from new bytes, a loss or a spurious wake; the
		// caller re-checks rxLen.
		long left = deadline - now();
		if (left <= 0) {
			return false;
		}
		try {
			rxLock.wait(left);
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/** Real time in ms, also under a test's paused clock. */
	private static long now() {
		// nanoTime is monotonic, so deadlines do not move when the wall clock is changed.
		return System.nanoTime() / 1000000L;
	}

	private void post(int event) {
		notifyListener(mainHandler, event);
	}

	/** One connection attempt and, if it succeeds, the link it opened. */
	private static class Link {
		final BluetoothDevice device;
		/**
		 * socket and closing are volatile because the connect thread sets them while close may run
		 * on another thread. in and out are set before the reader thread starts, which makes them
		 * visible to it.
		 */
		volatile BluetoothSocket socket;
		InputStream in;
		OutputStream out;
		volatile boolean closing = false;

		Link(BluetoothDevice device) {
			this.device = device;
		}

		void close() {
			// closing is set before the socket is shut, so the reader's IOException and open's
			// later checks both see a deliberate close.
			closing = true;
			BluetoothSocket s = socket;
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
