package app.archive;

import java.util.ArrayList;
import java.util.Hashtable;

import app.probe.command.AlarmCommandHandler;
import app.probe.command.BaseCommand;
import app.probe.command.ChartRenderer;
import app.probe.command.CommandHandler;
import app.probe.command.ExportCommands;
import app.probe.command.FilterHandler;
import app.probe.command.LayoutCommands;
import app.probe.command.MailHandler;
import app.probe.command.ProfileCommands;
import app.probe.command.ProfileInfoCommand;
import app.probe.command.ReportHandler;
import app.probe.command.StatusHandler;

/**
 * The registry of the command handlers the request handler dispatches to, each
 * as a {@link ConfigNode} named by the resource a request gives. The report
 * handler is registered under the resource name the request handler knows it
 * by; every other handler under its class name, lower case.
 */
public class PropertyRegistry {

	private static PropertyRegistry instance = new PropertyRegistry();

	private ArrayList nodes = new ArrayList();

	private Hashtable paths = new Hashtable();

	private PropertyRegistry() {
		register(new ConfigNode(StringTable.get(2373), ReportHandler.getInstance()));
		register(CommandHandler.getInstance());
		register(AlarmCommandHandler.getInstance());
		register(StatusHandler.getInstance());
		register(FilterHandler.getInstance());
		register(MailHandler.getInstance());
		register(ChartRenderer.getInstance());
		register(ExportCommands.getInstance());
		register(LayoutCommands.getInstance());
		register(ProfileCommands.getInstance());
		register(ProfileInfoCommand.getInstance());
	}

	public static final PropertyRegistry getInstance() {
		return instance;
	}

	/**
	 * Returns the node of a resource: the node with that path, else the node of
	 * its nearest parent path (a resource "a.b" falls to "a"), else null.
	 * 
	 * @param resource
	 *            the resource named by a request
	 */
	public final synchronized ConfigNode lookup(String resource) {
		if (resource == null) {
			return null;
		}
		String path = resource.trim().toLowerCase();
		ConfigNode node = (ConfigNode) this.paths.get(path);
		while (node == null && path.lastIndexOf(StringTable.get(8850)) > 0) {
			path = path.substring(0, path.lastIndexOf(StringTable.get(8850)));
			node = (ConfigNode) this.paths.get(path);
		}
		return node;
	}

	/**
	 * Returns the registered nodes: only the enabled ones, which need a session
	 * and the account's permission, or all of them.
	 * 
	 * @param enabledOnly
	 *            true for the enabled nodes only
	 */
	public final synchronized ConfigNode[] getAll(boolean enabledOnly) {
		ArrayList all = new ArrayList();
		for (int i = 0; i < this.nodes.size(); i++) {
			ConfigNode node = (ConfigNode) this.nodes.get(i);
			if (!enabledOnly || node.isEnabled()) {
				all.add(node);
			}
		}
		return (ConfigNode[]) all.toArray(new ConfigNode[all.size()]);
	}

	/**
	 * Registers a handler under its class name.
	 */
	private void register(BaseCommand handler) {
		String name = handler.getClass().getName();
		register(new ConfigNode(name.substring(name.lastIndexOf('.') + 1), handler));
	}

	private void register(ConfigNode node) {
		this.nodes.add(node);
		this.paths.put(node.getPath(), node);
	}
}
