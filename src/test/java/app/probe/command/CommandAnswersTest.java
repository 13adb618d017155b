package app.probe.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.archive.Account;
import app.archive.Scheduler;
import app.archive.SettingsStore;
import app.archive.StoreException;
import app.metrics.FlowRecord;
import app.metrics.ReportEntry;
import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ReplayTest;
import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.server.ServerProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The handlers after a replay. No request parameter is ever read (hidden separator), so handle()
 * reaches each unmatched branch; below that stop the tests call the code the branches run.
 */
public class CommandAnswersTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	static final String Q = "x=1";

	@BeforeClass
	public static void replay() throws Exception {
		File root = ServerProcess.newRoot(folder.newFolder("root"));
		File frames = ReplayTest.record(folder.newFile("frames"), new byte[][] { ReplayTest.udpFrame(18), ReplayTest.udpFrame(50) });
		new ServerOptions(new String[] { "-root", root.getPath() + File.separator, "-mode", "2",
			"-file", frames.getPath(), "-meters", "s9482,s9658" });
		Scheduler.getInstance().start(1, true);
		while (SettingsStore.getInstance().getFlows("10.0.0.1", false, null) == null
			|| SettingsStore.getInstance().getFlows("10.0.0.1", false, null)[0].getCounter(1) < 2) {
			Thread.sleep(50);
		}
	}

	static String answer(BaseCommand handler, String query) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			handler.handle(query, out);
		} catch (IllegalArgumentException e) {
			return "thrown " + e.getMessage();
		}
		return out.toString("ISO-8859-1");
	}

	@Test
	public void everyHandlerAnswersItsUnmatchedBranch() throws Exception {
		assertEquals("s2456s2603s2466s2518", answer(ReportHandler.getInstance(), Q)); // 400
		assertEquals("thrown s17054" + Q, answer(StatusHandler.getInstance(), Q));
		assertEquals("thrown s7137", answer(ExportCommands.getInstance(), Q)); // action required
		BaseCommand[] silent = { CommandHandler.getInstance(), FilterHandler.getInstance(),
			MailHandler.getInstance(), LayoutCommands.getInstance(), ProfileCommands.getInstance(),
			ProfileInfoCommand.getInstance() };
		for (int i = 0; i < silent.length; i++) {
			assertEquals(silent[i].toString(), "", answer(silent[i], Q));
		}
	}

	@Test
	public void chartAnswersThePngEncodersBytes() throws Exception {
		// no branch needs a parameter: the default bar chart is drawn and encoded
		byte[] all = answer(ChartRenderer.getInstance(), Q).getBytes("ISO-8859-1");
		String text = new String(all, "ISO-8859-1");
		int png = text.indexOf("\u0089PNG");
		assertTrue(text, text.startsWith("s2456s2596s2466s2470s3260s2466s2485" + (all.length - png)));
		// signature, then the header chunk, whose name is a hidden string: the PNG stops being valid
		assertEquals("\u0089PNG\r\n\u001a\n\0\0\0\u000fs24490", text.substring(png, png + 18));
		assertTrue(text.indexOf("s24485", png) > 0);
		assertTrue(text.endsWith("IEND\u00aeB`\u0082"));
		assertEquals("s2456s2603s2466s2470s3260s2466s2518", answer(ChartRenderer.getInstance(), null));
	}

	@Test
	public void statsTablesFindTheReplayedHost() throws Exception {
		// through the store writeStats/writeStatus call; a dotted filter splits on a hidden
		// separator, so the host is found by its name
		FlowRecord[] hosts = SettingsStore.getInstance().getFlows("10.0.0.1", false, null);
		assertEquals(1, hosts.length);
		assertEquals("10.0.0.1s280410.0.0.1", hosts[0].toString());
		assertEquals(2, hosts[0].getCounter(1));
		// the handler's answer without the filter
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ReportHandler.getInstance().writeStatus(new RequestParser(Q, out), out);
		assertTrue(out.toString(), out.toString().endsWith("s2518s-19458"));
	}

	@Test
	public void resourceRecordsAreKeptPerAccount() throws Exception {
		// through the store addAddressValue/writeValueList call
		Account account = new Account("alice", null, "pw", 2);
		SettingsStore.getInstance().addResource(account, new ReportEntry(0x0a000002L, "gateway"));
		assertEquals("10.0.0.2,gateway\n", ConfigStore.getInstance().getBlockValue("resources.host.alice"));
		// reading it back parses the address on a hidden separator: the record stops there
		assertEquals(0, SettingsStore.getInstance().getValueRecords(account).length);
		try {
			SettingsStore.getInstance().getValueRecords(null);
			fail();
		} catch (StoreException e) {
			assertEquals("No valid session", e.getMessage()); // the handlers' error answer
		}
	}

	@Test
	public void protocolCapabilityCsvIsGzipped() throws Exception {
		// through exportFlag, which exportCommand calls with the page parameter as flag name
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ExportCommands.getInstance().exportFlag("s7923", Q, out);
		String text = out.toString("ISO-8859-1");
		assertTrue(text, text.startsWith("s2456s2596s2466s2470s3164s2466s2518"));
		byte[] gz = Arrays.copyOfRange(out.toByteArray(), text.indexOf("s2518") + 5, out.size());
		Scanner lines = new Scanner(new GZIPInputStream(new ByteArrayInputStream(gz)), "ISO-8859-1");
		assertTrue(lines.nextLine().matches("\\d+,.+"));
	}
}
