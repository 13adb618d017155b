package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ServerOptions;

/**
 * The Windows settings window, opened as the log window's folder button opens it, from a
 * document root holding the native library under its own and its Windows name. It reads its
 * values, then stops where it hands BorderLayout a hidden region name, before it shows: apply and
 * cancel are not reached.
 */
public class SettingsWindowTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 30000)
	public void readsItsValuesThenStopsAtTheHiddenRegionName() throws Exception {
		File library = new File("s-10115").getAbsoluteFile();
		Files.copy(library.toPath(), new File(folder.getRoot(), "s-10115").toPath());
		Files.copy(library.toPath(), new File(folder.getRoot(), "s1976").toPath());
		ServerOptions options = new ServerOptions(new String[] { "-root", folder.getRoot().getPath() });
		try {
			new SettingsWindow(options.getDocumentRootPath());
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(": s-15036"));
		}
		// The limit and the interface were read; with none stored, the defaults were written.
		assertEquals("512", ConfigStore.getInstance().getValue("s-14561"));
		assertEquals("1", ConfigStore.getInstance().getValue("s-23609"));
	}
}
