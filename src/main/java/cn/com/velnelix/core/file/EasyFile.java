/*
 * Carries an uploaded file's path, content type, size and stream as plain fields. Whoever builds
 * the object sets them, and nothing here derives one field from another.
 */
package cn.com.velnelix.core.file;

import java.io.InputStream;

/**
 * An uploaded file: the path the browser sent (or where it was copied to), its type, size and
 * content.
 */
public class EasyFile {

	private String path;
	private String contentType;
	private long size;
	private InputStream inputStream;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The file-name part of the path, whichever separator the browser used.
	 */
	public String getName() {
		// Cuts after whichever separator comes last: "C:\docs\a.txt" gives "a.txt" and "b/c.png"
		// gives "c.png". A path with neither separator comes back whole, because max(-1, -1) + 1
		// is 0.
		return path == null ? null : path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
}
