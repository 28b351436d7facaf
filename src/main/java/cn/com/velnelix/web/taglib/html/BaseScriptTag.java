/*
 * Writes two script elements that load the bundled jQuery and jQuery JSON files. Each URL is
 * prefixed with the web application's context path, so the links resolve under whatever path the
 * application is deployed at. The tag takes no attributes.
 */
package cn.com.velnelix.web.taglib.html;

import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class BaseScriptTag extends EasyTagSupport {

	/**
	 * Every script URL is placed between this opening fragment and endScript.
	 */
	private String beginScript = "<script type=\"text/javascript\" src=\"";
	private String endScript = "\"></script>";

	@Override
	public int doEndTag() throws JspException {
		// 开始写标签内容
		TagUtils.getInstance().write(
				this.pageContext,
				beginScript + ((HttpServletRequest) pageContext.getRequest()).getContextPath()
						+ "/resources/easyResources/scripts/jquery-1.8.3.min.js" + endScript);
		TagUtils.getInstance().write(
				this.pageContext,
				beginScript + ((HttpServletRequest) pageContext.getRequest()).getContextPath()
						+ "/resources/easyResources/scripts/jquery.json-2.3.min.js" + endScript);
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
	}

}
