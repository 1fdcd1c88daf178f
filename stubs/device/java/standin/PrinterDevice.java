/*
 * Stand-in for the CP810/CP810S/CP800 printer with its fingerprint module (the device cannot be
 * had here), at the far end of the app's link: serve(in, out) reads what the app sends and
 * answers on out, as the device would. Text bytes (GBK) and line feeds are printed onto the
 * paper, which printed() reads back; ESC @ resets the printer. Fingerprint packets (EF 01 |
 * address | PID | length | content | 16-bit sum) go to the module, which answers each command
 * with an acknowledge packet (code 0 ok, 2 no finger, others errors) and sends images and
 * templates as data packets of 128 bytes. A run puts a finger on the sensor with
 * putFinger(name); each name gives its own ridges, so the same name matches and another does not.
 * unplug() breaks the link.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;

public class PrinterDevice {

	private static final int PACKET_SIZE = 128;
	private static final int IMAGE_SIZE = 1024;
	private static final int TEMPLATE_SIZE = 512;

	private final ByteArrayOutputStream paper = new ByteArrayOutputStream();
	private volatile String finger;
	private volatile OutputStream out;

	/** The module's image buffer and its character buffers 1 and 2. */
	private byte[] image;
	private final byte[][] chars = new byte[3][];
	/** Buffer that the data packets after a download command fill, or 0. */
	private int downTo = 0;
	private final ByteArrayOutputStream down = new ByteArrayOutputStream();

	/** Serves the link on a thread of its own until in ends. */
	public void serve(final InputStream in, OutputStream answers) {
		out = answers;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					read(new DataInputStream(new BufferedInputStream(in)));
				} catch (IOException e) {
					// the link is gone
				}
			}
		}, "PrinterDevice");
		t.setDaemon(true);
		t.start();
	}

	/** What has been printed so far. */
	public String printed() {
		synchronized (paper) {
			return new String(paper.toByteArray(), Charset.forName("GBK"));
		}
	}

	public void putFinger(String name) {
		finger = name;
	}

	public void liftFinger() {
		finger = null;
	}

	/** Breaks the link from this side. */
	public void unplug() throws IOException {
		out.close();
	}

	private void read(DataInputStream in) throws IOException {
		int b = in.read();
		while (b >= 0) {
			int next = -2;
			// ESC @ is just dropped, with nothing reset, and any other ESC sequence goes onto the
			// paper as text, where a real ESC/POS printer acts on its ESC commands.
			if (b == 0xEF || b == 0x1B) {
				next = in.read();
				if (b == 0xEF && next == 0x01) {
					packet(in);
					next = -2;
				} else if (b == 0x1B && next == 0x40) {
					next = -2;
				} else {
					print(b);
				}
			} else {
				print(b);
			}
			b = next == -2 ? in.read() : next;
		}
	}

	private void print(int b) {
		synchronized (paper) {
			paper.write(b);
		}
	}

	private void packet(DataInputStream in) throws IOException {
		byte[] head = new byte[7];
		in.readFully(head);
		int pid = head[4] & 0xFF;
		int len = ((head[5] & 0xFF) << 8) | (head[6] & 0xFF);
		byte[] body = new byte[len];
		in.readFully(body);
		int sum = pid + (head[5] & 0xFF) + (head[6] & 0xFF);
		for (int i = 0; i < len - 2; i++) {
			sum += body[i] & 0xFF;
		}
		boolean ok = len >= 3 && (sum & 0xFFFF) == (((body[len - 2] & 0xFF) << 8) | (body[len - 1] & 0xFF));
		byte[] content = Arrays.copyOf(body, Math.max(0, len - 2));
		if (pid == 0x01) {
			downTo = 0;
			if (ok) {
				command(content);
			} else {
				ack(0x01);
			}
		} else if ((pid == 0x02 || pid == 0x08) && downTo != 0 && ok) {
			down.write(content, 0, content.length);
			if (pid == 0x08) {
				chars[downTo] = down.toByteArray();
				downTo = 0;
			}
		}
	}

	private void command(byte[] c) throws IOException {
		int buffer = c.length > 1 ? c[1] : 0;
		boolean validBuffer = buffer == 1 || buffer == 2;
		switch (c[0]) {
		case 0x01: // GetImage
			String f = finger;
			if (f == null) {
				ack(0x02);
			} else {
				image = scan(f);
				ack(0x00);
			}
			break;
		case 0x02: // GenChar
			if (image == null || !validBuffer) {
				ack(image == null ? 0x15 : 0x01);
			} else {
				chars[buffer] = features(image);
				ack(0x00);
			}
			break;
		case 0x03: // Match
			// Matching is byte equality of the two templates, which works because scan gives
			// identical bytes for the same name; a real module scores how alike two differing
			// scans are, while here the score is only 100 or 0.
			boolean same = chars[1] != null && Arrays.equals(chars[1], chars[2]);
			ack(same ? 0x00 : 0x08, 0x00, same ? 100 : 0);
			break;
		case 0x05: // RegModel
			if (chars[1] != null && Arrays.equals(chars[1], chars[2])) {
				ack(0x00);
			} else {
				ack(0x0A);
			}
			break;
		case 0x08: // UpChar
			if (!validBuffer || chars[buffer] == null) {
				ack(0x0D);
			} else {
				ack(0x00);
				data(chars[buffer]);
			}
			break;
		case 0x09: // DownChar
			if (!validBuffer) {
				ack(0x01);
			} else {
				ack(0x00);
				down.reset();
				downTo = buffer;
			}
			break;
		case 0x0A: // UpImage
			if (image == null) {
				ack(0x15);
			} else {
				ack(0x00);
				data(image);
			}
			break;
		default:
			ack(0x01);
		}
	}

	/** The sensor's picture of a finger: the same ridges for the same name. */
	private static byte[] scan(String name) {
		byte[] img = new byte[IMAGE_SIZE];
		new Random(name.hashCode()).nextBytes(img);
		return img;
	}

	/** A template of the image's features. */
	private static byte[] features(byte[] img) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] t = new byte[TEMPLATE_SIZE];
			for (int i = 0; i < TEMPLATE_SIZE; i += 32) {
				sha.update(img);
				sha.update((byte) i);
				System.arraycopy(sha.digest(), 0, t, i, 32);
			}
			return t;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private void ack(int... content) throws IOException {
		byte[] c = new byte[content.length];
		for (int i = 0; i < c.length; i++) {
			c[i] = (byte) content[i];
		}
		send(0x07, c);
	}

	private void data(byte[] d) throws IOException {
		for (int off = 0; off < d.length; off += PACKET_SIZE) {
			int n = Math.min(PACKET_SIZE, d.length - off);
			send(off + n >= d.length ? 0x08 : 0x02, Arrays.copyOfRange(d, off, off + n));
		}
	}

	private void send(int pid, byte[] content) throws IOException {
		int len = content.length + 2;
		byte[] p = new byte[9 + len];
		p[0] = (byte) 0xEF;
		p[1] = 0x01;
		Arrays.fill(p, 2, 6, (byte) 0xFF);
		p[6] = (byte) pid;
		p[7] = (byte) (len >> 8);
		p[8] = (byte) len;
		System.arraycopy(content, 0, p, 9, content.length);
		int sum = pid + (len >> 8 & 0xFF) + (len & 0xFF);
		for (byte b : content) {
			sum += b & 0xFF;
		}
		p[p.length - 2] = (byte) (sum >> 8);
		p[p.length - 1] = (byte) sum;
		out.write(p);
		out.flush();
	}
}
