/*
 * Round-trips byte arrays through java.util.zip: compress deflates the whole input in one pass and
 * decompress inflates until the stream ends. Both drain output in 4096-byte chunks and free the
 * native state with end().
 */
package cn.gov.dalvenia.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) compression of byte arrays, the format of the backend's parameters.
 */
public class ZLibUtils {

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Truncated input, or a stream that needs a preset dictionary, stops the loop with
				// the bytes inflated so far instead of spinning; empty input returns an empty
				// array.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			throw new IllegalArgumentException("数据解压失败", e);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
