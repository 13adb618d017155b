package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.bridalix.probe.server.ProbeEngine;
import com.bridalix.probe.server.ServerOptions;

/**
 * The Windows startup window, built as Probe.main builds it when no password is set (without a
 * log window). It lists the interfaces, then stops where it hands BorderLayout a hidden region
 * name, before it shows: confirm and close are not reached.
 */
public class StartupWindowTest {

	@Test(timeout = 30000)
	public void listsTheInterfacesThenStopsAtTheHiddenRegionName() {
		new ServerOptions(new String[0]);
		try {
			new StartupWindow(null);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(": s-15036"));
		}
		assertEquals(1, StartupWindow.getProfileChoice().getItemCount());
		assertEquals(ProbeEngine.getInstance().getInterfaceName(0), StartupWindow.getProfileChoice().getItem(0));
	}
}
