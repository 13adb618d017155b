package com.bridalix.probe.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HTTP side of a started server, asked with raw requests in the program's own form. Its
 * markers are hidden strings and read as placeholders: a path request ends its path with s-16142;
 * a request with a body starts with s-16152 and its body follows s-16078; parameters are
 * name s6025 value, joined by s7123. Answers start with the header s2456, status text, s2518.
 */
public class HttpRequestTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static Process server;

	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		File root = ServerProcess.newRoot(folder.getRoot());
		File data = new File(root, "s3329s3337");
		File plugins = new File(root, "s3329s3337s-15938");
		data.mkdirs();
		plugins.mkdirs();
		write(new File(data, "index.html"), "traffic page");
		write(new File(data, "views3103"), "host S6968HS6968\n");
		// a path naming s-16027 has its size taken from this file
		write(new File(root, "s3329s3337s-16010"), "x");
		ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(plugins, "p.jar")));
		jar.putNextEntry(new ZipEntry("pkg/Probes3175"));
		jar.write("class bytes".getBytes("ISO-8859-1"));
		jar.close();
		port = ServerProcess.freePort();
		server = ServerProcess.start(root, "-port", "" + port);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.destroy();
		server.waitFor();
	}

	private static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
	}

	private static String ask(String text) throws Exception {
		return ServerProcess.request(port, text);
	}

	@Test(timeout = 60000)
	public void filesAndTemplatesAreServedWithTheirHeaders() throws Exception {
		assertEquals("s2456s2596s2466s2470s3270s2466s248512s2466s2518traffic page",
			ask("/index.htmls-16142 x"));
		// the query's parameter fills the template's upper-cased key; lines end with s3294
		assertEquals("s2456s2596s2466s2470s3114s2466s248515s2466s2518host probes3294",
			ask("/views3103?h=probes-16027s-16142 x"));
		assertEquals("s2456s2650s2466s24850s2466s2518", ask("/nones3103?h=1s-16027s-16142 x"));
		// a missing plain file fails the send-buffer size lookup, which is only logged
		assertEquals("", ask("/missing.htmls-16142 x"));
	}

	@Test(timeout = 60000)
	public void queryOnAPathThatIsNoTemplateIsNotFound() throws Exception {
		// index.html exists, but a name not ending s3103 is no template: the not-found answer
		assertEquals("s2456s2650s2466s24850s2466s2518", ask("/index.html?x=1s-16027s-16142 x"));
	}

	@Test(timeout = 60000)
	public void loginAndSessionCommandsStopAtTheirUnreadParameters() throws Exception {
		// no parameter name is ever found: the login resource is not seen (400), and a command
		// with a token finds no handler node (404) before any session check
		assertEquals("s2456s2603s2466s2518",
			ask("s-16152 s-16078s-31360s6025s14954s7123s14954s6025users7123s14960s6025secret"));
		assertEquals("s2456s2650s2466s2518",
			ask("s-16152 s-16078s-20706s7123s-31360s6025statushandlers7123s16763s6025token"));
	}

	@Test(timeout = 60000)
	public void commandPathFindsNoHandlerNode() throws Exception {
		assertEquals("s2456s2650s2466s2518", ask("s-20706s3294s-31360s6025statushandlers-16142 x"));
	}

	@Test(timeout = 60000)
	public void classFilesComeFromThePluginStore() throws Exception {
		assertEquals("s2456s2596s2466s2470s-15995s2466s248511s2466s2518class bytes",
			ask("pkg/Probes3175s-16142 x"));
		assertEquals("", ask("pkg/Others3175s-16142 x"));
	}
}
