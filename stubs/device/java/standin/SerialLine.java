/*
 * Stand-in for a serial cable (none can be had here): a pseudo-terminal in raw mode, made and
 * relayed by python3's pty module. The app opens path() as its serial port; in() gives what the
 * app writes to it and out() writes what the app reads. close() cuts the line.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialLine implements Closeable {

	/**
	 * The pseudo-terminal ignores the speed, parity and stop bits the app sets, unlike a real
	 * serial line, where both ends must agree on them.
	 */
	private static final String RELAY = String.join("\n",
			"import os, pty, select, tty",
			"m, s = pty.openpty()",
			"tty.setraw(s)",
			"os.write(1, (os.ttyname(s) + '\\n').encode())",
			"while True:",
			"    r = select.select([m, 0], [], [])[0]",
			"    d = os.read(m if m in r else 0, 4096)",
			"    if not d:",
			"        break",
			"    os.write(1 if m in r else m, d)");

	private final Process relay;
	private final String path;

	public SerialLine() throws IOException {
		relay = new ProcessBuilder("python3", "-c", RELAY)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = relay.getInputStream().read(); b != '\n'; b = relay.getInputStream().read()) {
			if (b < 0) {
				throw new IOException("no pseudo-terminal");
			}
			line.write(b);
		}
		path = line.toString("UTF-8");
	}

	public String path() {
		return path;
	}

	public InputStream in() {
		return relay.getInputStream();
	}

	public OutputStream out() {
		return relay.getOutputStream();
	}

	@Override
	public void close() {
		relay.destroy();
		try {
			relay.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
