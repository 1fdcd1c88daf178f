/*
 * Each public call is one exchange: command builds and sends a command packet, then readPacket
 * scans the incoming bytes for the next packet and checks it. Uploads then collect data packets
 * with readData, and PSDownChar sends data packets after its acknowledge. Replies are matched to
 * requests only by order, so exchanges must not overlap. All traffic goes through send and
 * readBytes, which subclasses can override to use another transport.
 */
package com.selvelix.jwt.core.bt;

import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * 指纹模块接口. Speaks the ZFM/AS608 packet protocol over a CardReadServiceIntf:
 * EF 01 | address FFFFFFFF | PID | length (2) | content | sum (2), where length counts the
 * content and the sum, and the sum is the low 16 bits of PID + length bytes + content. Commands
 * answer with an acknowledge packet whose first content byte is the confirmation code
 * (0 ok, 2 no finger on the sensor, others errors); images and templates follow as data packets.
 * The int methods return that code, or -1 when no valid answer came.
 */
public class FingerprintAPI implements FingerPrintIntf {

	private static final String TAG = "FingerprintAPI";

	/** No valid answer (timeout, broken link, bad checksum). */
	public static final int ERROR = -1;

	/**
	 * Packet identifiers, carried in the byte after the address.
	 */
	private static final int PID_COMMAND = 0x01;
	private static final int PID_DATA = 0x02;
	private static final int PID_ACK = 0x07;
	private static final int PID_END = 0x08;

	/**
	 * Instruction codes, sent as the first content byte of a command packet.
	 */
	private static final int GET_IMAGE = 0x01;
	private static final int GEN_CHAR = 0x02;
	private static final int MATCH = 0x03;
	private static final int SEARCH = 0x04;
	private static final int REG_MODEL = 0x05;
	private static final int STORE_CHAR = 0x06;
	private static final int LOAD_CHAR = 0x07;
	private static final int UP_CHAR = 0x08;
	private static final int DOWN_CHAR = 0x09;
	private static final int UP_IMAGE = 0x0A;
	private static final int DELETE_CHAR = 0x0C;
	private static final int EMPTY = 0x0D;
	private static final int ENROLL = 0x10;
	private static final int IDENTIFY = 0x11;

	/** Data packet size the module is set to by default. */
	private static final int PACKET_SIZE = 128;

	/** Largest image or template accepted. */
	private static final int MAX_DATA = 256 * 1024;

	/**
	 * Milliseconds allowed for one acknowledge and for one data packet, each counted from the
	 * start of that packet's read.
	 */
	private static final int CMD_TIMEOUT = 2000;
	private static final int DATA_TIMEOUT = 3000;
	/** Enroll and identify wait for a finger on the module itself. */
	private static final int AUTO_TIMEOUT = 15000;

	protected final CardReadServiceIntf service;

	public FingerprintAPI(CardReadServiceIntf service) {
		this.service = service;
	}

	/** Answer of enroll, identify and search. */
	public static class Result {
		/** Confirmation code: 0 ok, -1 no valid answer. */
		public int code = ERROR;
		/** Template page found or stored, -1 if none. */
		public int pageId = -1;
		/** Match score. */
		public int score = 0;
	}

	@Override
	public int PSGetImage() {
		return code(command(CMD_TIMEOUT, GET_IMAGE));
	}

	@Override
	public int PSGenChar(int bufferID) {
		return code(command(CMD_TIMEOUT, GEN_CHAR, bufferID));
	}

	@Override
	public boolean PSMatch() {
		return code(command(CMD_TIMEOUT, MATCH)) == 0;
	}

	@Override
	public int PSRegModel() {
		return code(command(CMD_TIMEOUT, REG_MODEL));
	}

	@Override
	public int PSStoreChar(int bufferID, int pageID) {
		// pageID goes high byte first, so 300 is sent as 0x01, 0x2C.
		return code(command(CMD_TIMEOUT, STORE_CHAR, bufferID, pageID >> 8, pageID));
	}

	@Override
	public int PSLoadChar(int bufferID, int pageID) {
		return code(command(CMD_TIMEOUT, LOAD_CHAR, bufferID, pageID >> 8, pageID));
	}

	@Override
	public int PSDeleteChar(short startPageID, short Count) {
		// Each value goes as two big-endian bytes; a negative short sends its two's-complement
		// bits, so -1 becomes FF FF.
		return code(command(CMD_TIMEOUT, DELETE_CHAR, startPageID >> 8, startPageID,
				Count >> 8, Count));
	}

	@Override
	public int PSEmpty() {
		return code(command(CMD_TIMEOUT, EMPTY));
	}

	@Override
	public Result PSEnroll() {
		// The long timeout covers the module waiting for the finger and reading it itself.
		return result(command(AUTO_TIMEOUT, ENROLL));
	}

	@Override
	public Result PSIdentify() {
		return result(command(AUTO_TIMEOUT, IDENTIFY));
	}

	@Override
	public Result PSSearch(int bufferID, int startPage, int pageNum) {
		// Searches pageNum pages from startPage, both sent high byte first.
		return result(command(CMD_TIMEOUT, SEARCH, bufferID, startPage >> 8, startPage,
				pageNum >> 8, pageNum));
	}

	/**
	 * The template in character buffer 1 (after PSRegModel, the merged one), or null.
	 */
	@Override
	public byte[] PSUpChar() {
		if (code(command(CMD_TIMEOUT, UP_CHAR, 1)) != 0) {
			return null;
		}
		// The data packets follow the acknowledge and are read with their own timeouts.
		return readData();
	}

	/**
	 * The image last captured by PSGetImage, or null.
	 */
	@Override
	public byte[] PSUpImage() {
		if (code(command(CMD_TIMEOUT, UP_IMAGE)) != 0) {
			return null;
		}
		return readData();
	}

	/**
	 * Loads a template into character buffer 2, so that PSGenChar(1) and PSMatch compare a new
	 * capture with it. Returns 0 when the module took it.
	 */
	@Override
	public int PSDownChar(byte[] charBuffer) {
		// Rejected before anything is sent.
		if (charBuffer == null || charBuffer.length == 0) {
			return ERROR;
		}
		int ret = code(command(CMD_TIMEOUT, DOWN_CHAR, 2));
		if (ret != 0) {
			return ret;
		}
		// For example, 300 bytes go as 128 and 128 in data packets, then 44 in the end packet;
		// exactly 256 bytes send their second 128 as the end packet.
		for (int off = 0; off < charBuffer.length; off += PACKET_SIZE) {
			int len = Math.min(PACKET_SIZE, charBuffer.length - off);
			byte[] content = new byte[len];
			System.arraycopy(charBuffer, off, content, 0, len);
			boolean last = off + len >= charBuffer.length;
			send(packet(last ? PID_END : PID_DATA, content));
		}
		// Nothing is read after the data packets, so 0 reports only the command's acknowledge.
		return 0;
	}

	/** Sends one command and returns the content of its acknowledge, or null. */
	private byte[] command(int timeout, int... instruction) {
		byte[] content = new byte[instruction.length];
		for (int i = 0; i < instruction.length; i++) {
			// Each int keeps only its low 8 bits, which is how callers split page numbers with >>
			// 8.
			content[i] = (byte) instruction[i];
		}
		send(packet(PID_COMMAND, content));
		Packet ack = readPacket(timeout);
		// Any packet other than a non-empty acknowledge counts as no answer, so code and result
		// never see an empty array.
		if (ack == null || ack.pid != PID_ACK || ack.content.length == 0) {
			return null;
		}
		return ack.content;
	}

	private static int code(byte[] ack) {
		return ack == null ? ERROR : ack[0] & 0xFF;
	}

	private static Result result(byte[] ack) {
		Result r = new Result();
		if (ack != null) {
			r.code = ack[0] & 0xFF;
			if (ack.length >= 3) {
				// For example, content 00 00 05 00 64 gives code 0, pageId 5 and score 100;
				// shorter content leaves the defaults.
				r.pageId = ((ack[1] & 0xFF) << 8) | (ack[2] & 0xFF);
			}
			if (ack.length >= 5) {
				r.score = ((ack[3] & 0xFF) << 8) | (ack[4] & 0xFF);
			}
		}
		return r;
	}

	/** Collects data packets up to the end packet; null if one is missing or broken. */
	private byte[] readData() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The size is checked before each packet, so up to one packet beyond MAX_DATA can be
		// collected before the transfer is dropped.
		while (data.size() <= MAX_DATA) {
			Packet p = readPacket(DATA_TIMEOUT);
			// A timeout, a broken packet or any other packet type abandons the whole transfer.
			if (p == null || (p.pid != PID_DATA && p.pid != PID_END)) {
				return null;
			}
			data.write(p.content, 0, p.content.length);
			if (p.pid == PID_END) {
				return data.toByteArray();
			}
		}
		return null;
	}

	private static byte[] packet(int pid, byte[] content) {
		// len counts the content plus the two sum bytes. GET_IMAGE has content 01, so len is 3,
		// the packet is 12 bytes and the sum is 1 + 0 + 3 + 1 = 5, sent as 00 05.
		int len = content.length + 2;
		byte[] p = new byte[9 + len];
		p[0] = (byte) 0xEF;
		p[1] = 0x01;
		p[2] = (byte) 0xFF;
		p[3] = (byte) 0xFF;
		p[4] = (byte) 0xFF;
		p[5] = (byte) 0xFF;
		p[6] = (byte) pid;
		p[7] = (byte) (len >> 8);
		p[8] = (byte) len;
		System.arraycopy(content, 0, p, 9, content.length);
		int sum = pid + (len >> 8 & 0xFF) + (len & 0xFF);
		for (int i = 0; i < content.length; i++) {
			sum += content[i] & 0xFF;
		}
		// Only the low 16 bits of the sum survive the byte casts.
		p[p.length - 2] = (byte) (sum >> 8);
		p[p.length - 1] = (byte) sum;
		return p;
	}

	/** Reads one packet, skipping bytes before its EF 01 start; null on timeout or bad sum. */
	private Packet readPacket(int timeout) {
		// One deadline covers the search, the header and the body, so a slow reply fails as a
		// whole.
		long deadline = now() + timeout;
		byte[] one = new byte[1];
		int prev = -1;
		while (true) {
			if (!readFully(one, 0, 1, deadline)) {
				return null;
			}
			int b = one[0] & 0xFF;
			if (prev == 0xEF && b == 0x01) {
				break;
			}
			prev = b;
		}
		// The rest of the header: four address bytes, which are not checked, then the PID and the
		// two length bytes.
		byte[] head = new byte[7];
		if (!readFully(head, 0, head.length, deadline)) {
			return null;
		}
		int pid = head[4] & 0xFF;
		int len = ((head[5] & 0xFF) << 8) | (head[6] & 0xFF);
		// A length below 2 cannot hold the checksum.
		if (len < 2) {
			Log.w(TAG, "bad packet length " + len);
			return null;
		}
		byte[] body = new byte[len];
		if (!readFully(body, 0, len, deadline)) {
			return null;
		}
		int sum = pid + (head[5] & 0xFF) + (head[6] & 0xFF);
		for (int i = 0; i < len - 2; i++) {
			sum += body[i] & 0xFF;
		}
		int got = ((body[len - 2] & 0xFF) << 8) | (body[len - 1] & 0xFF);
		if ((sum & 0xFFFF) != got) {
			Log.w(TAG, "bad packet checksum");
			return null;
		}
		byte[] content = new byte[len - 2];
		System.arraycopy(body, 0, content, 0, content.length);
		return new Packet(pid, content);
	}

	private boolean readFully(byte[] buf, int off, int len, long deadline) {
		int n = 0;
		while (n < len) {
			long left = deadline - now();
			if (left <= 0) {
				return false;
			}
			// left is at most the timeout given, so the int cast keeps it whole.
			int r = readBytes(buf, off + n, len - n, (int) left);
			// A negative count means the link is gone; 0 just loops to re-check the deadline.
			if (r < 0) {
				return false;
			}
			n += r;
		}
		return true;
	}

	/** Writes one packet to the module. */
	protected void send(byte[] packet) {
		service.write(packet);
	}

	/**
	 * Reads up to len bytes into buf within timeout ms: the byte count, 0 when none came, less than
	 * 0 when the link is gone.
	 */
	protected int readBytes(byte[] buf, int off, int len, int timeout) {
		return service.read(buf, off, len, timeout);
	}

	private static long now() {
		return System.nanoTime() / 1000000L;
	}

	private static class Packet {
		final int pid;
		final byte[] content;

		Packet(int pid, byte[] content) {
			this.pid = pid;
			this.content = content;
		}
	}
}
