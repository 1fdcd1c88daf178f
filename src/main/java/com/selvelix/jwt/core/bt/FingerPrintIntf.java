/*
 * Command set of a fingerprint module: most calls return an int status, enroll, identify and
 * search return a FingerprintAPI.Result, PSMatch returns a boolean, and the two PSUp calls return
 * byte arrays.
 */
package com.selvelix.jwt.core.bt;

public interface FingerPrintIntf {
	
	int PSDeleteChar(short startPageID, short Count);

	int PSDownChar(byte[] charBuffer);

	int PSEmpty();

	FingerprintAPI.Result PSEnroll();

	int PSGenChar(int bufferID);

	int PSGetImage();

	FingerprintAPI.Result PSIdentify();

	int PSLoadChar(int bufferID, int pageID);

	boolean PSMatch();

	int PSRegModel();

	FingerprintAPI.Result PSSearch(int bufferID, int startPage, int pageNum);

	int PSStoreChar(int bufferID, int pageID);

	byte[] PSUpChar();

	byte[] PSUpImage();
}
