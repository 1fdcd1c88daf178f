package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvelix.jwt.acty.Server;

import org.junit.After;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The console chat: Server and two Clients, each its own program as the README starts them, over loopback. */
public class ChatTest {
	private final List<Program> started = new ArrayList<>();

	/** A running program, its input and every line it has printed (stdout and stderr). */
	private final class Program {
		final Process process;
		final PrintWriter in;
		final List<String> out = new ArrayList<>();

		Program(String main, int port) throws Exception {
			String classes = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
					"-Dstdout.encoding=UTF-8", "-Dchat.host=127.0.0.1", "-Dchat.port=" + port, "-cp", classes, main)
							.redirectErrorStream(true).start();
			started.add(this);
			in = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
			Thread reader = new Thread(() -> {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
					for (String line; (line = r.readLine()) != null;) {
						synchronized (out) {
							out.add(line);
						}
					}
				} catch (Exception e) {
					// the program ended
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		int count(String line) {
			synchronized (out) {
				return (int) out.stream().filter(l -> l.startsWith(line)).count();
			}
		}

		void await(String line, int times) throws Exception {
			for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); count(line) < times;) {
				if (System.nanoTime() > end) {
					throw new AssertionError("no " + line + " in " + out);
				}
				Thread.sleep(50);
			}
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@After
	public void stop() {
		for (Program p : started) {
			p.process.destroyForcibly();
		}
	}

	@Test
	public void linesGoToTheOtherClientWithTheSendersAddressAndALeaverIsDropped() throws Exception {
		int port = freePort();
		Program server = new Program("com.selvelix.jwt.acty.Server", port);
		server.await("服务器启动", 1);
		Program a = new Program("com.selvelix.jwt.acty.Client", port);
		server.await("客户端连接", 1);
		Program b = new Program("com.selvelix.jwt.acty.Client", port);
		server.await("客户端连接", 2);

		a.in.println("你好");
		b.await("客户端收到：127.0.0.1:你好", 1);
		b.in.println("收到");
		a.await("客户端收到：127.0.0.1:收到", 1);
		assertEquals("no one gets their own line back", 0, a.count("客户端收到：127.0.0.1:你好"));

		a.process.destroyForcibly().waitFor();
		server.await("客户端断开连接：127.0.0.1:", 1);
		assertFalse("the server reports the client's port, not its own", server.count("客户端断开连接：127.0.0.1:" + port) > 0);
		b.in.println("还在吗");
		server.await("服务器收到：还在吗", 1);
		assertTrue(server.process.isAlive());
		try (Socket leaver = new Socket("127.0.0.1", port)) {
			leaver.setSoTimeout(5000);
			leaver.shutdownOutput();
			assertEquals("the server closes a leaver's socket", -1, leaver.getInputStream().read());
		}
	}

	@Test
	public void aClientWithNoServerReportsTheFailedConnectAndEnds() throws Exception {
		Program c = new Program("com.selvelix.jwt.acty.Client", freePort());
		c.await("java.net.ConnectException", 1);
		assertTrue(c.process.waitFor(10, TimeUnit.SECONDS));
	}
}
