/*
 * Combines FileFilter and FilenameFilter into one interface, so a single implementation can filter
 * either by File or by directory and name.
 */
package cn.com.velnelix.core.file;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

public interface IOFileFilter extends FileFilter, FilenameFilter {

    /**
     * {@inheritDoc}
     */
    @Override public boolean accept(File file);

    /**
     * {@inheritDoc}
     */
    @Override public boolean accept(File dir, String name);
}
