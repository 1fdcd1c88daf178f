/*
 * Stand-in for the vendor device SDK's printer of the CFON840 terminal (the device cannot be had
 * here). AddString collects text and Print prints it: on a terminal that is there (SpDev
 * .setPresent) the text is kept in getPrinted() and the callback hears 0 (done); otherwise
 * nothing is printed and the callback hears -40001 (communication error). Print answers the same
 * code.
 */
package com.bw.spdev;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Printer {

	private static final int RET_PRINTER_ERR_COMERR = -40001;

	private static Printer instance;
	private static final List<String> printed = new ArrayList<String>();

	private SpDevOpRspCallBack callBack;
	private final StringBuilder data = new StringBuilder();

	public static synchronized Printer getInstance() {
		if (instance == null) {
			instance = new Printer();
		}
		return instance;
	}

	/** Texts printed so far, oldest first (a copy). */
	public static List<String> getPrinted() {
		synchronized (printed) {
			return new ArrayList<String>(printed);
		}
	}

	public static void clearPrinted() {
		synchronized (printed) {
			printed.clear();
		}
	}

	public synchronized int Init(SpDevOpRspCallBack callBack, Context context) {
		this.callBack = callBack;
		return 0;
	}

	public int SetStep(int step) {
		return 0;
	}

	public int SetPrinterPara(short para) {
		return 0;
	}

	public synchronized int ClearPrintData() {
		data.setLength(0);
		return 0;
	}

	/**
	 * Ignored here, as are SetStep, SetPrinterPara and SetLineSpace: nothing of them reaches
	 * getPrinted(), while the terminal's printer applies them to the paper.
	 */
	public int SetFontSize(int size) {
		return 0;
	}

	public int SetLineSpace(int space) {
		return 0;
	}

	public synchronized int AddString(String text) {
		data.append(text);
		return 0;
	}

	public int Print() {
		int stat = RET_PRINTER_ERR_COMERR;
		SpDevOpRspCallBack cb;
		synchronized (this) {
			if (SpDev.isPresent()) {
				synchronized (printed) {
					printed.add(data.toString());
				}
				data.setLength(0);
				stat = 0;
			}
			cb = callBack;
		}
		if (cb != null) {
			cb.onPrinterPrint(stat);
		}
		return stat;
	}
}
