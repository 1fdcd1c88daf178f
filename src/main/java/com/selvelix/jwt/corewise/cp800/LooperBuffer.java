/*
 * Contract for a buffer that takes byte chunks and returns complete packets.
 */
package com.selvelix.jwt.corewise.cp800;

public interface LooperBuffer {

	public byte[] getFullPacket();

	public void add(byte[] data);

}
