/*
 * Small stand-in for the PHPRPC client, written for this project from what its callers need (it is
 * not the PHPRPC library). It posts a method name and its arguments to the service URL over HTTP
 * and reads back the result and the arguments. Plain JDK only, so it also runs under Robolectric.
 *
 * Wire format (big-endian, the same value encoding in both directions):
 *   request  = value(method name) int(n) value*n
 *   reply    = 'R' value(result) int(n) value*n      (the arguments, echoed with out-slots filled)
 *            | 'E' int(code) value(message)          (an error reply)
 *   value    = 'N' | 'S' int(length) bytes | 'I' int | 'L' long | 'D' double | 'Z' byte(0/1)
 *            | 'T' long(epoch ms)
 * Text goes as 'S' bytes: arguments in the charset set by setCharset (default UTF-8), the method
 * name and messages in UTF-8. Every 'S' comes back to the caller as byte[].
 */
package org.phprpc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class PHPRPC_Client {

	private String url;
	private int timeout = 30000;
	private Charset charset = StandardCharsets.UTF_8;
	private int encryptMode = 0;
	private PHPRPC_Error warning;

	public PHPRPC_Client() {
	}

	/** Connect and read timeout in milliseconds. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void useService(String url) {
		this.url = url;
	}

	/** Charset of text arguments sent as String or other CharSequence. */
	public void setCharset(String charset) {
		this.charset = Charset.forName(charset);
	}

	/** Only 0 (no encryption) is supported; invoke throws for any other mode. */
	public void setEncryptMode(int encryptMode) {
		this.encryptMode = encryptMode;
	}

	/**
	 * The problem the last invoke met short of failing, or null. It is set when the reply carried
	 * a different number of arguments than were sent, so they could not all be written back.
	 */
	public PHPRPC_Error getWarning() {
		return warning;
	}

	/**
	 * Calls method with args and returns its result: byte[] for text, or Integer, Long, Double,
	 * Boolean, Date or null. An error reply, a non-200 HTTP status or a garbled reply is returned as
	 * a PHPRPC_Error. When byRef is true the arguments in the reply are written back into args
	 * (text as byte[]; a StringBuffer or StringBuilder argument is refilled in place). Throws
	 * PHPRPC_Error when the server cannot be reached.
	 */
	public Object invoke(String method, Object[] args, boolean byRef) throws PHPRPC_Error {
		warning = null;
		if (url == null) {
			throw new PHPRPC_Error(1, "no service URL: call useService first");
		}
		if (encryptMode != 0) {
			throw new PHPRPC_Error(1, "encrypt mode " + encryptMode + " is not supported by this client");
		}
		Object[] sent = args == null ? new Object[0] : args;
		byte[] body;
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buf);
			writeValue(out, method.getBytes(StandardCharsets.UTF_8));
			out.writeInt(sent.length);
			for (Object arg : sent) {
				writeValue(out, arg);
			}
			out.flush();
			body = buf.toByteArray();
		} catch (IOException e) {
			throw new PHPRPC_Error(1, e.getMessage(), e);
		}

		HttpURLConnection conn = null;
		int status;
		byte[] reply;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(body.length);
			try (OutputStream os = conn.getOutputStream()) {
				os.write(body);
			}
			status = conn.getResponseCode();
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			reply = is == null ? new byte[0] : readAll(is);
		} catch (IOException e) {
			throw new PHPRPC_Error(1, "cannot reach " + url + ": " + e, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (status != HttpURLConnection.HTTP_OK) {
			return new PHPRPC_Error(status, "HTTP " + status + " from " + url);
		}

		try {
			DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(reply));
			int kind = in.readUnsignedByte();
			if (kind == 'E') {
				int code = in.readInt();
				Object message = readValue(in);
				return new PHPRPC_Error(code, message instanceof byte[]
						? new String((byte[]) message, StandardCharsets.UTF_8) : String.valueOf(message));
			}
			if (kind != 'R') {
				return new PHPRPC_Error(1, "not a reply from " + url);
			}
			Object result = readValue(in);
			int n = in.readInt();
			Object[] back = new Object[n];
			for (int i = 0; i < n; i++) {
				back[i] = readValue(in);
			}
			if (byRef && args != null) {
				for (int i = 0; i < Math.min(n, args.length); i++) {
					args[i] = writeBack(args[i], back[i]);
				}
			}
			if (n != sent.length) {
				warning = new PHPRPC_Error(1, method + ": sent " + sent.length + " arguments, got " + n + " back");
			}
			return result;
		} catch (IOException e) {
			return new PHPRPC_Error(1, "garbled reply from " + url + ": " + e);
		}
	}

	private Object writeBack(Object old, Object value) {
		if (value instanceof byte[] && old instanceof StringBuffer) {
			StringBuffer sb = (StringBuffer) old;
			sb.setLength(0);
			sb.append(new String((byte[]) value, charset));
			return sb;
		}
		if (value instanceof byte[] && old instanceof StringBuilder) {
			StringBuilder sb = (StringBuilder) old;
			sb.setLength(0);
			sb.append(new String((byte[]) value, charset));
			return sb;
		}
		return value;
	}

	private void writeValue(DataOutputStream out, Object v) throws IOException, PHPRPC_Error {
		if (v == null) {
			out.writeByte('N');
		} else if (v instanceof byte[]) {
			byte[] b = (byte[]) v;
			out.writeByte('S');
			out.writeInt(b.length);
			out.write(b);
		} else if (v instanceof CharSequence || v instanceof Character) {
			writeValue(out, v.toString().getBytes(charset));
		} else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
			out.writeByte('I');
			out.writeInt(((Number) v).intValue());
		} else if (v instanceof Long) {
			out.writeByte('L');
			out.writeLong((Long) v);
		} else if (v instanceof Double || v instanceof Float) {
			out.writeByte('D');
			out.writeDouble(((Number) v).doubleValue());
		} else if (v instanceof Boolean) {
			out.writeByte('Z');
			out.writeByte((Boolean) v ? 1 : 0);
		} else if (v instanceof Date) {
			out.writeByte('T');
			out.writeLong(((Date) v).getTime());
		} else {
			throw new PHPRPC_Error(1, "cannot send an argument of type " + v.getClass().getName());
		}
	}

	private static Object readValue(DataInputStream in) throws IOException {
		int tag = in.readUnsignedByte();
		switch (tag) {
		case 'N':
			return null;
		case 'S': {
			int len = in.readInt();
			if (len < 0) {
				throw new IOException("negative length");
			}
			byte[] b = new byte[len];
			in.readFully(b);
			return b;
		}
		case 'I':
			return in.readInt();
		case 'L':
			return in.readLong();
		case 'D':
			return in.readDouble();
		case 'Z':
			return in.readByte() != 0;
		case 'T':
			return new Date(in.readLong());
		default:
			throw new IOException("unknown value tag " + tag);
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		try (InputStream in = is) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
