/*
 * Raw byte exchange for readers; both implementations here return -1 from read and readCard.
 */
package com.selvelix.jwt.core.bt;

public interface CardReadServiceIntf {

	void write(byte[] requestData);

	int read(byte[] responseData, int offset, int len, int timeout);

	int readCard(byte[] ret, int mode, int timeout);

}
