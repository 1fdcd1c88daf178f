/*
 * Stand-in for the vendor device SDK's result callback of the CFON840 terminal (the device cannot
 * be had here). The stand-in Printer calls it after each Print. stat: 0 done, -40001
 * communication error, -40002 no paper, -40003 overheated, -40004 bitmap lost, -40005 other error.
 */
package com.bw.spdev;

public interface SpDevOpRspCallBack {

	int onPrinterPrint(int stat);
}
