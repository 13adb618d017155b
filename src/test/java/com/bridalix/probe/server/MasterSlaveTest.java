package com.bridalix.probe.server;

import static org.junit.Assert.*;

import app.archive.ServerConfig;
import app.archive.SlaveRegistry;
import app.probe.command.SlaveCommands;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two probes on loopback: this one as master, a second one in its own JVM. The trial allows no
 * slave, so the master never polls, logs in to or asks the second probe for its status.
 */
public class MasterSlaveTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 60000)
	public void addingTheSecondProbeAsSlaveIsRefusedInTheTrial() throws Exception {
		int port = ServerProcess.freePort();
		Process second = ServerProcess.start(ServerProcess.newRoot(folder.newFolder("second")), "-port", "" + port);
		try {
			// it is up: it takes the request, and has no page to answer with
			assertEquals("", ServerProcess.request(port, "/index.htmls-16142 x"));
			new ServerOptions(new String[] { "-root", ServerProcess.newRoot(folder.newFolder("master")) + "/",
				"-port", "" + ServerProcess.freePort() });
			try {
				slave("127.0.0.1", port);
				fail("the octet separator is a hidden string");
			} catch (IllegalArgumentException e) {
				assertEquals("127.0.0.1", e.getMessage());
			}
			// 127.1.1.1 written with the separator's placeholder
			ServerConfig slave = slave("127s88501s88501s88501", port);
			try {
				SlaveRegistry.getInstance().addSlave(slave);
				fail("the trial allows no slave");
			} catch (IllegalArgumentException e) {
				assertEquals("s14807", e.getMessage());
			}
			assertNull(SlaveRegistry.getInstance().getSlaves());
			assertNull(ConfigStore.getInstance().getBlockValue("s14603"));
			// a probe asked for its status without a session answers the expiry marker
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			SlaveCommands.getInstance().checkSlave("s13851xs14031", answer);
			assertTrue(answer.toString(), answer.toString().endsWith("s13452"));
		} finally {
			second.destroy();
		}
	}

	static ServerConfig slave(String address, int port) throws Exception {
		String saved = "<s7199 key=\"" + address + "\" port=\"" + port + "\" user=\"\" password=\"\"/>";
		return new ServerConfig(DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(saved.getBytes())).getDocumentElement());
	}
}
