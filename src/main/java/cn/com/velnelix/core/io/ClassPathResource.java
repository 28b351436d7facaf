/*
 * Locates a class-path file afresh on every call, first through the thread's context class loader
 * and then through the loader of this class, so nothing is cached. A missing file shows up as
 * false from exists, and as FileNotFoundException from getURL and lastModifiedTime.
 */
package cn.com.velnelix.core.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;

/**
 * A resource found on the class path, such as "easy-default.xml".
 */
public class ClassPathResource implements Resource {

	private final String path;

	public ClassPathResource(String path) {
		// Class loaders take names without a leading slash, so "/easy-default.xml" and
		// "easy-default.xml" find the same resource.
		this.path = path.startsWith("/") ? path.substring(1) : path;
	}

	private URL resolveURL() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader != null ? loader.getResource(path) : null;
		return url != null ? url : ClassPathResource.class.getClassLoader().getResource(path);
	}

	@Override
	public boolean exists() {
		return resolveURL() != null;
	}

	@Override
	public String getFilename() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	@Override
	public URL getURL() throws IOException {
		URL url = resolveURL();
		if (url == null) {
			throw new FileNotFoundException("class path resource [" + path + "] does not exist");
		}
		return url;
	}

	@Override
	public FileTime lastModifiedTime() throws IOException {
		URL url = getURL();
		// A file URL is timed through the file system. Any other URL, such as a jar entry, asks
		// its URL connection, which reports 0 when the time is unknown.
		if ("file".equals(url.getProtocol())) {
			try {
				return Files.getLastModifiedTime(Paths.get(url.toURI()));
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
		}
		return FileTime.fromMillis(url.openConnection().getLastModified());
	}
}
