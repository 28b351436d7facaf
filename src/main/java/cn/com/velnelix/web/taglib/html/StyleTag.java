/*
 * Writes a stylesheet link whose href is the request's context path joined to value, which is
 * first made to start with a slash.
 */
package cn.com.velnelix.web.taglib.html;

import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class StyleTag extends EasyTagSupport
{
	private String beginStyle = "<link href=\"";

	private String endStyle = "\" rel=\"stylesheet\" type=\"text/css\" />";

	private String value;

	public void setValue(String value)
	{
		this.value = value;
	}

	public int doEndTag() throws JspException
	{
		// Adds the leading slash when it is absent, so value css/site.css under context /app gives
		// href="/app/css/site.css".
		if (!value.startsWith("/"))
			value = "/" + value;

		TagUtils.getInstance().write(
				pageContext,
				beginStyle	+ ((HttpServletRequest) pageContext.getRequest()).getContextPath()
						+ value + endStyle);

		return EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		value = null;
	}
}
