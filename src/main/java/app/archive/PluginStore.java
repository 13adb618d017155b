package app.archive;

import com.bridalix.probe.server.HttpFileServer;
import com.bridalix.probe.server.ServerState;
import com.bridalix.probe.util.JarClassLoader;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.StringUtil;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class PluginStore extends LicenseBase {

	private PluginClassLoader loader;

	private JarClassLoader jarLoader;

	private Hashtable cache;

	private Hashtable pending;

	private File directory;

	// -- singleton instance construction

	private static PluginStore singleton;

	static Class pluginInterface;

	private PluginStore() {
		this.cache = new Hashtable();
		this.pending = new Hashtable();

		// initialize the directory of plugins
		String home = ServerState.getInstance().getDataFilePath();
		String plugins = home + ResourceStrings.StringTable.get(-15938);
		this.directory = new java.io.File(plugins);
		if (!this.directory.exists()) {
			this.directory.mkdir();
		}   

		// create the plugin class loader and the jar loader

		this.loader = new PluginClassLoader(this);
		this.jarLoader = new JarClassLoader();
	}

	/**
	 * Loads the jars of the plugin directory, whose classes serve answers.
	 */
	public final void load() {
		File[] jars = this.directory.listFiles();
		for (int i = 0; jars != null && i < jars.length; i++) {
			try {
				this.jarLoader.loadJar(jars[i]);
			} catch (IOException e) {
				Logger.getInstance().info(e.getMessage());
			}
		}
	}

	static {
		PluginStore.singleton = new PluginStore();
	}

	public static final PluginStore getSingleton() {
		return PluginStore.singleton;
	}

	// -- lifecycle callbacks

	public final boolean isPersistent() {
		return true;
	}

	public final boolean isShared() {
		return true;
	}

	protected final boolean isAsync() {
		return true;
	}

	public final void serve(String uri, OutputStream downstream)
			throws IOException {

		if (uri == null || downstream == null) {
			return;
		}

		// strip the leading character
		if (uri.startsWith(ResourceStrings.StringTable.get(8310))) {
			uri = uri.substring(1);
		}

		// strip the trailing suffix
		if (uri.endsWith(ResourceStrings.StringTable.get(3175))) {
			uri = uri.substring(0, uri.lastIndexOf(ResourceStrings.StringTable.get(3175)));
		}

		// convert the separators of the requested path
		String canonic = StringUtil.replaceAll(uri, ResourceStrings.StringTable.get(8310),
				ResourceStrings.StringTable.get(8850));

		// extract the class bytes for the given class
		byte[] classBytes = this.jarLoader.getClassBytes(canonic);

		// serve the class
		if (classBytes != null) {
			HttpFileServer.writeHeader(200, ResourceStrings.StringTable.get(-15995),
					classBytes.length, downstream);
			downstream.write(classBytes, 0, classBytes.length);
		}
	}

	// -- private methods
	static final Class classForName(String name) {

		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError()
					.initCause(e);
		}
	}
}
