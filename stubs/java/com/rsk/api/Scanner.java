/*
 * Stand-in for the vendor device SDK of the built-in barcode scanner (the device cannot be had
 * here). It does no hardware work: Open, SetCodeMode, Start and Close answer 0, and no result is
 * ever delivered unless a test asks for one with deliverResult.
 */
package com.rsk.api;

import android.os.Handler;
import android.os.Looper;

public class Scanner {

	/** The last scanner that was started and not closed since. */
	private static Scanner started;

	private ScannerResult listener;

	public void SetOnScanResultListener(ScannerResult listener) {
		this.listener = listener;
	}

	public int Open() {
		return 0;
	}

	public int SetCodeMode(int mode) {
		return 0;
	}

	public int Start() {
		synchronized (Scanner.class) {
			started = this;
		}
		return 0;
	}

	public int Close() {
		synchronized (Scanner.class) {
			if (started == this) {
				started = null;
			}
		}
		return 0;
	}

	/**
	 * Test hook: hands code to the listener of the last started scanner, on the main thread as the
	 * device would. Returns false if no scanner is started.
	 */
	public static boolean deliverResult(final String code) {
		final Scanner scanner;
		synchronized (Scanner.class) {
			scanner = started;
		}
		if (scanner == null) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (scanner.listener != null) {
					scanner.listener.onGetResult(code);
				}
			}
		});
		return true;
	}

	public interface ScannerResult {
		void onGetResult(String result);
	}
}
