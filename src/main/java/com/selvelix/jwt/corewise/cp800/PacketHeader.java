/*
 * Holds a private copy of a byte range to be written to the port; getPacket hands out that copy
 * itself.
 */
package com.selvelix.jwt.corewise.cp800;

/**
 * One packet for the CP800 serial port. The CP800 printer takes its ESC/POS bytes as they are, so
 * the packet is the payload from offset on, in order, with nothing added. The payload is copied
 * when the packet is made, so later changes to the caller's array (PrinterAPI reuses its buffers
 * and the shared Constant arrays) do not reach a packet already built.
 */
public class PacketHeader {

	private final byte[] packet;

	public PacketHeader(byte[] data, int offset) {
		// An offset equal to data.length gives an empty packet; a larger one throws
		// NegativeArraySizeException.
		packet = new byte[data.length - offset];
		System.arraycopy(data, offset, packet, 0, packet.length);
	}

	public byte[] getPacket() {
		return packet;
	}
}
