/*
 * Stand-in for the vendor device SDK's printer of the CFON840 terminal (the device cannot be had
 * here). It does no hardware work: every call does nothing and answers 0, and Print never calls
 * the callback back.
 */
package com.bw.spdev;

import android.content.Context;

public class Printer {

	private static Printer instance;

	public static synchronized Printer getInstance() {
		if (instance == null) {
			instance = new Printer();
		}
		return instance;
	}

	public int Init(SpDevOpRspCallBack callBack, Context context) {
		return 0;
	}

	public int SetStep(int step) {
		return 0;
	}

	public int SetPrinterPara(short para) {
		return 0;
	}

	public int ClearPrintData() {
		return 0;
	}

	public int SetFontSize(int size) {
		return 0;
	}

	public int SetLineSpace(int space) {
		return 0;
	}

	public int AddString(String text) {
		return 0;
	}

	public int Print() {
		return 0;
	}
}
