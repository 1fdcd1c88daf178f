/*
 * Runs a blocking print on its own thread and turns it into one callback on a chosen Looper. A
 * timeout runnable and the thread's result runnable both call report on that Looper. A per-call
 * flag lets only the first of them through. A print slower than WRITE_TIMEOUT_MS is therefore
 * reported as failed, and its later result is dropped.
 */
package com.selvelix.jwt.corewise.asynctask;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvelix.jwt.corewise.logic.CommunicateManager;

/**
 * Prints text through a CommunicateManager on a worker thread and tells the listener the result
 * on the Looper given to the constructor.
 */
public class AsynPrinter {

	private static final String TAG = "AsynPrinter";

	/** onPrinterFail status: the text was not written, or not within WRITE_TIMEOUT_MS. */
	private static final int STATUS_TIMEOUT = 3;

	/** Longest wait for the bytes to be written. */
	private static final long WRITE_TIMEOUT_MS = 30 * 1000;

	private final Handler handler;
	private final CommunicateManager manager;
	private volatile OnPrinterListener listener;

	public AsynPrinter(Looper looper, CommunicateManager manager) {
		handler = new Handler(looper);
		this.manager = manager;
	}

	public void setOnPrinterListener(OnPrinterListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends text on a new thread and returns at once. The listener then hears exactly one of
	 * onPrinterSuccess or onPrinterFail(3), on the Looper. The printer's paper state is not
	 * known here, so status 2 is never reported.
	 */
	public void Printf(final String text) {
		// An array so that both runnables can set the same flag. Both run on the Looper's thread,
		// so the flag needs no lock.
		final boolean[] done = new boolean[1];
		final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				report(done, false);
			}
		};
		handler.postDelayed(timeout, WRITE_TIMEOUT_MS);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					ok = manager.sendText(text);
				} catch (RuntimeException e) {
					Log.e(TAG, "print failed", e);
				}
				final boolean result = ok;
				// If the timeout has already run, removing it does nothing, and report ignores the
				// late result.
				handler.removeCallbacks(timeout);
				handler.post(new Runnable() {
					@Override
					public void run() {
						report(done, result);
					}
				});
			}
		}, TAG).start();
	}

	/** Runs on the Looper; only the first report of a Printf reaches the listener. */
	private void report(boolean[] done, boolean ok) {
		if (done[0]) {
			return;
		}
		done[0] = true;
		OnPrinterListener l = listener;
		if (l == null) {
			return;
		}
		if (ok) {
			l.onPrinterSuccess();
		} else {
			l.onPrinterFail(STATUS_TIMEOUT);
		}
	}

	/** Print result, heard on the Looper. Status 2 = out of paper, 3 = timeout or failure. */
	public interface OnPrinterListener {
		void onPrinterSuccess();

		void onPrinterFail(int status);
	}
}
