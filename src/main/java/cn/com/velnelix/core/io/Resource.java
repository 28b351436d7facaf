/*
 * Describes a loadable file by whether it exists, its name, its URL and its modification time; the
 * last two throw IOException when the file cannot be reached.
 */
package cn.com.velnelix.core.io;

import java.io.IOException;
import java.net.URL;
import java.nio.file.attribute.FileTime;

/**
 * A readable file the framework loads settings or mappings from.
 */
public interface Resource {

	boolean exists();

	String getFilename();

	URL getURL() throws IOException;

	FileTime lastModifiedTime() throws IOException;
}
