/*
 * Writes a JavaScript include whose src is the request's context path joined to value, which is
 * first made to start with a slash.
 */
package cn.com.velnelix.web.taglib.html;

import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class ScriptTag extends EasyTagSupport
{
	private String beginScript = "<script type=\"text/javascript\" src=\"";

	private String endScript = "\"></script>";

	private String value;

	public void setValue(String value)
	{
		this.value = value;
	}

	public int doEndTag() throws JspException
	{
		// A missing leading slash is added, so value js/a.js under context /app gives
		// src="/app/js/a.js".
		if (!value.startsWith("/"))
			value = "/" + value;

		TagUtils.getInstance().write(
				pageContext,
				beginScript	+ ((HttpServletRequest) pageContext.getRequest()).getContextPath()
						+ value + endScript);

		return EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		value = null;
	}
}
