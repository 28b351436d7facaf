/*
 * Creates a directory, together with any missing parents, at a web-relative path and reports the
 * outcome in the result map instead of throwing. Under Files.createDirectories a directory that
 * already exists counts as success. An IOException sets state false with its message, and the map
 * is exposed in both cases.
 */
package cn.com.velnelix.web.taglib.file;

import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.jsp.JspException;

public class MkdirTag extends EasyTagSupport {

	private String dir;

	public void setDir(String dir) {
		this.dir = dir;
	}

	@Override
	public int doEndTag() throws JspException {

		Path path = Paths.get(TagUtils.getInstance().getRealPath(pageContext, this.dir));
		try {
			Files.createDirectories(path);
			getEasyResult().put("state", true);
			getEasyResult().put("msg", "success");
		} catch (IOException e) {
			getEasyResult().put("state", false);
			getEasyResult().put("msg", e.getMessage());
		}
		this.exposeVariables(getEasyResult());
		return EVAL_PAGE;
	}

	@Override
	public void release() {
        super.release();
		dir = null;
	}
}
