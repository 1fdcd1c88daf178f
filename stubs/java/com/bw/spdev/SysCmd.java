/*
 * Stand-in for the vendor device SDK's system commands of the CFON840 terminal (the device cannot
 * be had here). It does no hardware work: SysUnLockFunction does nothing and answers 0.
 */
package com.bw.spdev;

public class SysCmd {

	public int SysUnLockFunction() {
		return 0;
	}
}
