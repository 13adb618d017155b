package com.bridalix.probe.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * State-file mode (-state DIR): Probe.main converts the marked data files of the directory into
 * new files in the working directory, writes the summary and ends. File markers are hidden
 * strings, so the names carry their placeholders.
 */
public class StateFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static void write(OutputStream out, String text) throws Exception {
		out.write(text.getBytes());
		out.close();
	}

	@Test(timeout = 60000)
	public void convertsTheMarkedFilesWritesTheSummaryAndEnds() throws Exception {
		File root = ServerProcess.newRoot(folder.newFolder("root"));
		File data = folder.newFolder("data");
		write(new GZIPOutputStream(new FileOutputStream(new File(data, "s11585s-10693s-10843"))), "head\n1200,10,5,6\n");
		write(new FileOutputStream(new File(data, "s11585s-22450")), "1,2\n");
		write(new FileOutputStream(new File(data, "s-22450")), "unmarked\n");
		File events = new File(root, "s-10803");
		events.mkdir();
		new File(events, "200_7_s-22450").createNewFile();
		new File(events, "100_3_s-22450").createNewFile();

		Process probe = ServerProcess.start(root, "-port", "" + ServerProcess.freePort(), "-state", data.getPath());
		String output = ServerProcess.output(probe);
		assertEquals(0, probe.waitFor());
		assertTrue(output, output.contains("s-10808"));
		assertEquals("head\n1200,7,5,6\n", read(new File(root, "s-10767s11585s-10693s-10843")));
		assertEquals("1,2\n", read(new File(root, "s-10767s11585s-22450")));
		assertTrue(!new File(root, "s-10767s-22450").exists());
		assertEquals("100 3\n200 7\n", read(new File(root, "s-10790")));
	}

	/**
	 * Converts a gzip data file written in appends, one gzip member each, so its lines are read in
	 * pieces, and returns the converted file's text.
	 */
	private String convertMembers(String... members) throws Exception {
		File root = ServerProcess.newRoot(folder.newFolder("root"));
		File data = folder.newFolder("data");
		File file = new File(data, "s11585s-10741s-22450");
		for (int i = 0; i < members.length; i++) {
			write(new GZIPOutputStream(new FileOutputStream(file, i > 0)), members[i]);
		}
		Process probe = ServerProcess.start(root, "-port", "" + ServerProcess.freePort(), "-state", data.getPath());
		String output = ServerProcess.output(probe);
		assertEquals(output, 0, probe.waitFor());
		InputStream in = new GZIPInputStream(new FileInputStream(new File(root, "s-10767s11585s-10741s-22450")));
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			text.write(b);
		}
		in.close();
		return text.toString();
	}

	@Test(timeout = 60000)
	public void aCrLfSplitBetweenTwoGzipMembersEndsOneLine() throws Exception {
		// the header line is replaced; the rows follow, with no empty record between them
		assertEquals("s-10753s3294" + "1,2\n3,4\n", convertMembers("heading\r\n1,2\r", "\n3,4\r\n"));
	}

	@Test(timeout = 60000)
	public void aLineFeedInAGzipMemberOfItsOwnEndsTheLineAndReadingGoesOn() throws Exception {
		assertEquals("s-10753s3294" + "1,2\n3,4\n", convertMembers("heading\n1,2", "\n", "3,4\n"));
	}
}
