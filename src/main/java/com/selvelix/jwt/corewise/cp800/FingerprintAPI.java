/*
 * Adapts the base fingerprint packet code to a port that answers in bursts. readBytes hands out a
 * stored burst piece by piece and reads the port again only when the burst is used up. send
 * empties the store first.
 */
package com.selvelix.jwt.corewise.cp800;

import com.selvelix.jwt.core.bt.CardReadServiceIntf;

/**
 * CP800 指纹模块接口. The same ZFM/AS608 packets as core.bt.FingerprintAPI, read through
 * CP800ChatServ, whose reads return whole bursts from the shared serial port: readCard(buffer,
 * waitTime, endDataTimeout). Bytes of a burst beyond what a packet needs are kept for the next
 * packet and dropped when a new command goes out.
 */
public class FingerprintAPI extends com.selvelix.jwt.core.bt.FingerprintAPI {

	/** Quiet time that ends one burst. */
	private static final int END_GAP_MS = 50;

	private final byte[] burst = new byte[4096];
	private int burstPos = 0;
	private int burstLen = 0;

	private int fingerprintType = 0;

	public FingerprintAPI(CardReadServiceIntf service) {
		super(service);
	}

	/**
	 * The fingerprint module model fitted to the CP800 (the register screen passes 40044). Kept
	 * with this API; the packets are the same for every model.
	 */
	public void setFingerprintType(int type) {
		fingerprintType = type;
	}

	@Override
	protected void send(byte[] packet) {
		// Otherwise, bytes left over from the last answer would be read as the start of the new
		// one.
		burstPos = 0;
		burstLen = 0;
		super.send(packet);
	}

	@Override
	protected int readBytes(byte[] buf, int off, int len, int timeout) {
		if (burstPos >= burstLen) {
			int n = service.readCard(burst, timeout, END_GAP_MS);
			if (n <= 0) {
				return n;
			}
			burstPos = 0;
			burstLen = n;
		}
		// For a 12-byte burst and a 9-byte request, 9 bytes come back now, and the next call
		// returns the other 3 without touching the port.
		int n = Math.min(len, burstLen - burstPos);
		System.arraycopy(burst, burstPos, buf, off, n);
		burstPos += n;
		return n;
	}
}
