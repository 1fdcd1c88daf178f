/*
 * Reads the ID number from a resident ID card through a reader reached by CardReadServiceIntf.
 * read runs find, select and read in that order, each through command. command frames the request
 * and checks the answer's header, length and XOR sum, then hands back only the data bytes. The
 * first step that fails throws with its own message, so the later commands are never sent.
 */
package com.selvelix.jwt.core.bt;

/**
 * 身份证读取. Speaks the resident ID card reader (SAM) frame protocol over a CardReadServiceIntf:
 * AA AA AA 96 69 | length (2) | command (2) | XOR sum in a request, AA AA AA 96 69 | length (2) |
 * SW1 SW2 SW3 | data | XOR sum in an answer, where length counts the bytes after it and the sum
 * covers them but itself. A read finds the card (SW3 9F), selects it (90) and reads the text
 * (90), whose ID number is 18 UCS-2LE characters from byte 122.
 */
public class ParseSFZAPI {

	private static final byte[] FIND = { 0x20, 0x01 };
	private static final byte[] SELECT = { 0x20, 0x02 };
	private static final byte[] READ = { 0x30, 0x01 };
	private static final int TIMEOUT = 3000;

	private final CardReadServiceIntf service;

	public ParseSFZAPI(CardReadServiceIntf service) {
		this.service = service;
	}

	public static class People {
		private final String idCode;

		People(String idCode) {
			this.idCode = idCode;
		}

		public String getPeopleIDCode() {
			return idCode;
		}
	}

	/** Reads the card at the reader; throws with the reason when it can't. */
	public People read() throws Exception {
		// Finding a card answers SW3 0x9F, not 0x90 as the other two steps do.
		command(FIND, 0x9F, "未找到身份证");
		command(SELECT, 0x90, "选卡失败");
		byte[] data = command(READ, 0x90, "读卡失败");
		// text length (2) and photo length (2) come before the text
		if (data.length < 4 + 122 + 36) {
			throw new Exception("身份证信息不全");
		}
		return new People(new String(data, 4 + 122, 36, "UTF-16LE").trim());
	}

	/** Sends cmd and returns the answer's data when SW3 is ok, else throws failure. */
	private byte[] command(byte[] cmd, int ok, String failure) throws Exception {
		// Length 0x0003 counts the two command bytes and the sum at [9], which the next line fills
		// in over bytes 5 to 8.
		byte[] req = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, cmd[0], cmd[1], 0 };
		req[9] = xor(req, 5, 9);
		service.write(req);
		byte[] head = new byte[7];
		if (service.read(head, 0, 7, TIMEOUT) != 7 || (head[0] & 0xff) != 0xAA || (head[4] & 0xff) != 0x69) {
			throw new Exception(failure + ": 无应答");
		}
		int len = ((head[5] & 0xff) << 8) | (head[6] & 0xff);
		byte[] body = new byte[len];
		// Fewer than 4 body bytes cannot hold SW1 to SW3 and the sum. For a 10-byte body, the data
		// is body[3..8], which is 6 bytes, and body[9] must equal the XOR of the two length bytes
		// and body[0..8].
		if (len < 4 || service.read(body, 0, len, TIMEOUT) != len
				|| (byte) (xor(head, 5, 7) ^ xor(body, 0, len - 1)) != body[len - 1]) {
			throw new Exception(failure + ": 应答有误");
		}
		if ((body[2] & 0xff) != ok) {
			throw new Exception(failure);
		}
		byte[] data = new byte[len - 4];
		System.arraycopy(body, 3, data, 0, data.length);
		return data;
	}

	private static byte xor(byte[] b, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++) {
			x ^= b[i];
		}
		return x;
	}
}
