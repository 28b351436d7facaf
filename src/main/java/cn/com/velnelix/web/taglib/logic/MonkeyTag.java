/*
 * Runs its buffered body as a MonkeyEngine script in a WebContext built on the page; when there is
 * no body, nothing is run.
 */
package cn.com.velnelix.web.taglib.logic;

import cn.com.velnelix.monkey.core.MonkeyEngine;
import cn.com.velnelix.monkey.core.WebContext;
import cn.com.velnelix.web.taglib.common.EasyBodyTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MonkeyTag extends EasyBodyTagSupport
{
	private final MonkeyEngine monkey = new MonkeyEngine();
	public int doEndTag() throws JspException
	{
		//当存在标签体时，执行脚本
		String script = null;
		if (bodyContent != null)
		{
			// Each carriage return, newline and tab becomes a space, so a\r\nb turns into a
			// followed by two spaces and b.
			script = bodyContent.getString().replaceAll("\r", " ").replaceAll("\n", " ").replaceAll("\t", " ");
			try
			{
				WebContext context = new WebContext(pageContext);
				monkey.execute(script,context);
			}
			catch (Exception e)
			{
				throw new JspTagException("[" + script + "]" + e.getMessage(), e);
			}
		}
		return EVAL_PAGE;
	}
	public void release()
	{
		super.release();
	}
}
