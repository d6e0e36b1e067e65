package com.example.pw008_simpleorder;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Runs stubs/OrderServer.java, the order server's stand-in, as a process of its own. */
public class StubServer {
	static Process process;

	public static void start() throws Exception {
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/OrderServer.java",
				"target/stubserver.p12", "stubserver", "target/uploads")
				.redirectErrorStream(true).redirectOutput(new File("target/stubserver.log")).start();
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", 4343)) {
				return;
			} catch (IOException e) {
				// Fails after 60 seconds, or at once if the process has already exited.
				if (!process.isAlive() || System.currentTimeMillis() > end) throw new IllegalStateException("stand-in did not start", e);
				Thread.sleep(100);
			}
		}
	}

	public static void stop() throws Exception {
		process.destroy();
		process.waitFor();
	}
}
