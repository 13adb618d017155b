package com.bridalix.probe.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server's start: Probe.main with its options, in a JVM of its own. Request markers and log
 * texts are hidden strings, so they read as placeholders.
 */
public class ProbeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 60000)
	public void startsAnswersOnItsPortAndStops() throws Exception {
		File root = ServerProcess.newRoot(folder.getRoot());
		File data = new File(root, "s3329s3337");
		data.mkdirs();
		FileWriter page = new FileWriter(new File(data, "index.html"));
		page.write("traffic page");
		page.close();
		int port = ServerProcess.freePort();
		Process server = ServerProcess.start(root, "-port", "" + port);
		try {
			String answer = ServerProcess.request(port, "/index.htmls-16142 x");
			assertTrue(answer, answer.startsWith("s2456"));
			assertTrue(answer, answer.endsWith("traffic page"));
		} finally {
			server.destroy();
		}
		assertTrue(server.waitFor(20, TimeUnit.SECONDS));
		new ServerSocket(port).close();
	}

	@Test(timeout = 60000)
	public void aConfigLineOfDelimitersOnlyLosesNoLaterEntry() throws Exception {
		File root = ServerProcess.newRoot(folder.getRoot());
		// the configuration file and its delimiter are hidden names; the first start adds an entry
		// and saves the file
		File config = new File(root, "s5941");
		Files.write(config.toPath(), "s6025\nmykey s6025 myvalue\n".getBytes());
		Process server = ServerProcess.start(root, "-port", "" + ServerProcess.freePort());
		try {
			while (!new String(Files.readAllBytes(config.toPath())).contains("s6050")) {
				Thread.sleep(100);
			}
			assertTrue(new String(Files.readAllBytes(config.toPath())).contains("myvalue"));
		} finally {
			server.destroy();
		}
	}

	@Test(timeout = 60000)
	public void secondStartOnTheSamePortSeesItInUse() throws Exception {
		int port = ServerProcess.freePort();
		ServerSocket taken = new ServerSocket(port);
		try {
			Process second = ServerProcess.start(ServerProcess.newRoot(folder.getRoot()), "-port", "" + port);
			String output = ServerProcess.output(second);
			assertEquals(0, second.waitFor());
			assertTrue(output, output.contains("s7650s97" + System.lineSeparator()));
		} finally {
			taken.close();
		}
	}

	@Test(timeout = 60000)
	public void badOptionPrintsTheUsageAndEnds() throws Exception {
		Process probe = ServerProcess.start(ServerProcess.newRoot(folder.getRoot()), "-port", "many");
		String output = ServerProcess.output(probe);
		assertEquals(0, probe.waitFor());
		assertTrue(output, output.contains("Bad number for -port: many"));
		assertTrue(output, output.contains("s190" + System.lineSeparator()));
	}

	@Test(timeout = 60000)
	public void startAllWithoutAValidKeyEndsTheProgram() throws Exception {
		Process probe = ServerProcess.start(ServerProcess.newRoot(folder.getRoot()), "-all", "-port",
			"" + ServerProcess.freePort());
		String output = ServerProcess.output(probe);
		assertEquals(0, probe.waitFor());
		assertTrue(output, output.contains("s7650s31" + System.lineSeparator()));
	}
}
