/*
 * Copies a file inside a JSP page. The source is either a web-relative path string or an EasyFile,
 * such as one exposed by ParseRequestTag, and the copy goes into a target directory or onto a
 * target file path. doEndTag resolves every path through TagUtils.getRealPath and tries the todir
 * branch before the tofile branch. For EasyFile sources it points the object at its new location
 * after copying. On success it exposes true as the tag result, and any IOException becomes a
 * JspTagException.
 */
package cn.com.velnelix.web.taglib.file;

import cn.com.velnelix.core.file.EasyFile;
import cn.com.velnelix.util.FileUtils;
import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class CopyTag extends EasyTagSupport {

	/**
	 * Holds either a String path or an EasyFile; with any other type doEndTag copies nothing but
	 * still exposes true.
	 */
	private Object file;
	private String tofile;
	private String todir;

	public void setFile(Object file) {
		this.file = file;
	}

	public void setTofile(String tofile) {
		this.tofile = tofile;
	}

	public void setTodir(String todir) {
		this.todir = todir;
	}

	@Override
	public int doEndTag() throws JspException {
		Path targetPath = null;

		try {
			if(file instanceof String){
				Path sourcePath = Paths.get(TagUtils.getInstance().getRealPath(pageContext, file.toString()));
				//复制到目录
				if(todir != null){
					targetPath = Paths.get(TagUtils.getInstance().getRealPath(pageContext, todir));
					FileUtils.copyFileToDirectory(sourcePath, targetPath);
				}else if(tofile != null){
					targetPath = Paths.get(TagUtils.getInstance().getRealPath(pageContext, tofile));
					FileUtils.copyFile(sourcePath,targetPath);
				}
			}else if(file instanceof EasyFile){
				EasyFile easyFile = (EasyFile)file;
				if(todir != null){
					// The target is the normalized directory joined with the file's own name, then
					// checked: a name like ../x that normalizes outside dirPath is rejected, and
					// so is an empty name that resolves to dirPath itself, before any bytes are
					// written.
					Path dirPath = Paths.get(TagUtils.getInstance().getRealPath(pageContext, todir)).normalize();
					targetPath = Paths.get(dirPath.toString(), easyFile.getName()).normalize();
					if (!targetPath.startsWith(dirPath) || targetPath.equals(dirPath)) {
						throw new IOException("Invalid file name: " + easyFile.getName());
					}
					FileUtils.copyFile(easyFile.getInputStream(), targetPath);
					// Updating the path records on the same EasyFile object where its content now
					// lives on disk.
					easyFile.setPath(targetPath.toString());
				}else if(tofile != null){
					targetPath = Paths.get(TagUtils.getInstance().getRealPath(pageContext, this.tofile));
					FileUtils.copyFile(easyFile.getInputStream(), targetPath);
					easyFile.setPath(targetPath.toString());
				}
			}
			//暴露复制结果
			exposeVariables(true);
			return EVAL_PAGE;
		} catch (IOException e) {
			throw new JspTagException(e.toString(),e);
		}
	}


	@Override
	public void release() {
		super.release();
		file = null;
		tofile = null;
		todir = null;
	}

}
