/*
 * Lists the classes of a package and its sub-packages. It asks the class loader for every
 * class-path location of the package path and reads either a folder tree or a jar's entries. Each
 * .class name found is then loaded without being initialized.
 */
package cn.com.velnelix.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public abstract class ClassUtils {

	/**
	 * Every class of the package and its sub-packages, from folders and jars on the class path.
	 */
	public static Set<Class<?>> getClasses(String packageName) {
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		// The thread's context loader is used first; this class's own loader is used only when no
		// context loader is set.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ClassUtils.class.getClassLoader();
		}
		String packagePath = packageName.replace('.', '/');
		try {
			// getResources returns every match, so a package spread over several folders or jars
			// is read from each of them.
			Enumeration<URL> urls = loader.getResources(packagePath);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				Set<String> names = new LinkedHashSet<String>();
				// Only file and jar URLs are read; a location with any other protocol adds no
				// classes.
				if ("file".equals(url.getProtocol())) {
					Path root = Paths.get(url.toURI());
					try (Stream<Path> paths = Files.walk(root)) {
						Iterator<Path> it = paths.iterator();
						while (it.hasNext()) {
							// Paths are made relative and given forward slashes so that a file
							// reads like a jar entry, for example "com/x/sub/A.class".
							String relative = root.relativize(it.next()).toString().replace('\\', '/');
							names.add(packagePath + "/" + relative);
						}
					}
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						// Every entry under the prefix counts, sub-packages included, which
						// matches the depth Files.walk covers.
						if (name.startsWith(packagePath + "/")) {
							names.add(name);
						}
					}
				}
				for (String name : names) {
					// package-info and module-info are not classes.
					if (name.endsWith(".class") && name.indexOf('-') == -1) {
						// Cuts the six characters of ".class" and turns slashes into dots; passing
						// false keeps static initializers from running.
						classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
					}
				}
			}
		} catch (IOException e) {
			// Any read failure or unloadable name aborts the whole scan, and no partial set is
			// returned.
			throw new UncheckedIOException(e);
		} catch (URISyntaxException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return classes;
	}
}
