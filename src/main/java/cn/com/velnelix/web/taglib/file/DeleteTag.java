/*
 * Deletes the file or directory at a web-relative path and reports the outcome rather than failing
 * the page. doEndTag resolves the path with TagUtils.getRealPath and calls FileUtils.forceDelete.
 * On IOException it stores state false and the exception message in the shared result map, and the
 * map is exposed either way.
 */
package cn.com.velnelix.web.taglib.file;

import cn.com.velnelix.util.FileUtils;
import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.jsp.JspException;

public class DeleteTag extends EasyTagSupport {

	private String file;

	public void setFile(String file) {
		this.file = file;
	}

	@Override
	public int doEndTag() throws JspException {

		try {
			Path filePath = Paths.get(TagUtils.getInstance().getRealPath(pageContext, file));
			FileUtils.forceDelete(filePath);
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
		file = null;
	}

}
