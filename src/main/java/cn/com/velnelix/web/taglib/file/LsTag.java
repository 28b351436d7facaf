/*
 * Lists the entries of a web-relative directory as a list of maps for the page to iterate.
 * doEndTag first checks that the path exists and is a directory, then picks one of three filters
 * from suffix. Each matching entry is converted by file2Map, and the list is exposed under the key
 * list in the result map. A missing or non-directory path and any listing error become a
 * JspTagException.
 */
package cn.com.velnelix.web.taglib.file;

import cn.com.velnelix.util.FileUtils;
import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class LsTag extends EasyTagSupport {

	private String dir;
	private String suffix;

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * Reads attributes without following symbolic links, so a link reports its own type and size
	 * rather than its target's. The directory entry is the dir attribute as written on the tag,
	 * not the resolved path, and size is a long.
	 */
	private Map file2Map(Path path) throws JspTagException {

		try {
			BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
			Map map = new HashMap();
			map.put("name", path.getFileName().toString());
			map.put("baseName", FileUtils.getBaseName(path.getFileName().toString()));
			map.put("suffix", FileUtils.getExtension(path.getFileName().toString()));
			map.put("path", path.toString());
			map.put("directory", dir);
			map.put("type", (attributes.isDirectory() ? "dir" : "file"));
			map.put("size", attributes.size());
			return map;
		} catch (IOException e) {
			throw new JspTagException(e);
		}
	}

	@Override
	public int doEndTag() throws JspException {
		Path rootPath = Paths.get(TagUtils.getInstance().getRealPath(pageContext, dir));
		// Both checks run before listing, so a bad dir gives a named error instead of a
		// directory-stream failure.
		if (Files.notExists(rootPath)) {
			throw new JspTagException("DIR_NOT_EXIST");
		}
		if (!Files.isDirectory(rootPath)) {
			throw new JspTagException("DIR_NOT_DIRECTORY");
		}
		List<Map> fileList = new ArrayList<Map>();

		//无后缀名,列出所有的文件
		if (this.suffix == null) {
			try (DirectoryStream<Path> paths = Files.newDirectoryStream(rootPath)) {
				for (Path path : paths) {
					fileList.add(this.file2Map(path));
				}
			} catch (IOException e) {
				throw new JspTagException(e);
			}
		} else if ("dir".equals(suffix)) {//列出文件夹
			try (DirectoryStream<Path> paths = Files.newDirectoryStream(rootPath)) {
				for (Path path : paths) {
					if(Files.isDirectory(path)){
						fileList.add(this.file2Map(path));
					}
				}
			} catch (IOException e) {
				throw new JspTagException(e);
			}

		} else {//有后缀名
			// The suffix becomes a glob: suffix txt yields *.txt, which matches a.txt but not
			// a.txt.bak, and any glob characters inside suffix act as wildcards.
			try (DirectoryStream<Path> paths = Files.newDirectoryStream(rootPath, "*." + suffix)) {
				for (Path path : paths) {
					fileList.add(this.file2Map(path));
				}
			} catch (IOException e) {
				throw new JspTagException(e);
			}
		}
		// Entries appear in directory-stream order, which this code does not sort.
		getEasyResult().put("list", fileList);
		this.exposeVariables(getEasyResult());
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
		dir = null;
		suffix = null;
	}

}
