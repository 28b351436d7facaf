/*
 * Writes a URL for value, which is first made to start with a slash. Normally the result is the
 * request's context path plus that value. With system set, it is instead the server file path that
 * the request maps the value to.
 */
package cn.com.velnelix.web.taglib.html;

import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class UrlTag extends EasyTagSupport
{
	private String value;

	private boolean system = false;

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setSystem(boolean system)
	{
		this.system = system;
	}

	public int doEndTag() throws JspException
	{

		if (!value.startsWith("/"))
			value = "/" + value;

		// For example, value img/a.png under context /app writes /app/img/a.png when system is
		// false.
		if (system)
		{
			TagUtils.getInstance().write(pageContext,
					((HttpServletRequest) pageContext.getRequest()).getRealPath(value));
		} else
		{
			TagUtils.getInstance().write(
					pageContext,
					((HttpServletRequest) pageContext.getRequest()).getContextPath()
							+ value);
		}
		return EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		value = null;
		system = false;
	}

}
