package app.archive;

import com.bridalix.probe.util.JarClassLoader;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

class PluginClassLoader extends JarClassLoader {

	private Class lastClass;

	private Hashtable cache;

	private final PluginStore pluginStore;

	// -- lifecycle callbacks

	PluginClassLoader(PluginStore service) {
		super();
		this.cache = new Hashtable();
		this.pluginStore = service;
	}

	public final void loadJar(File jarFile) throws IOException {

		// look up the class cached for this jar
		this.lastClass = (Class) this.cache.get(jarFile.getName());
		if (this.lastClass != null) {
			return;
		}

		// load the jar; defineClassFromBytes records the matching class
		super.loadJar(jarFile);

		// insert this class in the cache
		if (this.lastClass != null) {
			this.cache.put(jarFile.getName(), this.lastClass);
		}
	}

	protected final Class defineClassFromBytes(String name, byte[] b, int off,
			int len) {

		// define the class from its bytes
		Class clazz = defineClass(name, b, off, len);

		if (clazz != null) {
			// remember this class if it implements the looked-up interface
			Class[] interfaces = clazz.getInterfaces();
			for (int t = 0; interfaces != null && t < interfaces.length; t++) {
				if (interfaces[t] == (PluginStore.pluginInterface == null
						? (PluginStore.pluginInterface = PluginStore.classForName(ResourceStrings.StringTable.get(-15929)))
						: PluginStore.pluginInterface)) {
					this.lastClass = clazz;
				}
			}
		}

		return clazz;
	}
}
