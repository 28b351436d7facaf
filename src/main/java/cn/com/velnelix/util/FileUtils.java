/*
 * Forwards each path-based file operation to commons-io, converting the Path to a File, and sends
 * the name helpers to FilenameUtils. Exceptions from commons-io pass through unchanged.
 */
package cn.com.velnelix.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;

public abstract class FileUtils {

	public static void deleteDirectory(Path directory) throws IOException {
		org.apache.commons.io.FileUtils.deleteDirectory(directory.toFile());
	}

	/**
	 * Writes the stream to target, creating its parent folders, and closes the stream.
	 */
	public static void copyFile(InputStream source, Path target) throws IOException {
		org.apache.commons.io.FileUtils.copyInputStreamToFile(source, target.toFile());
	}

	public static void copyFile(Path source, Path target) throws IOException {
		// Overwrites target if it exists and creates any missing parent folders.
		org.apache.commons.io.FileUtils.copyFile(source.toFile(), target.toFile());
	}

	public static void copyFileToDirectory(Path source, Path directory) throws IOException {
		org.apache.commons.io.FileUtils.copyFileToDirectory(source.toFile(), directory.toFile());
	}

	public static void forceDelete(Path path) throws IOException {
		// Deletes a file or a whole folder, and throws when nothing exists at the path.
		org.apache.commons.io.FileUtils.forceDelete(path.toFile());
	}

	public static String getBaseName(String filename) {
		// Strips the folder and the last extension, so "a/b.tar.gz" gives "b.tar"; getExtension
		// gives "gz" for it.
		return FilenameUtils.getBaseName(filename);
	}

	public static String getExtension(String filename) {
		return FilenameUtils.getExtension(filename);
	}
}
