/*
 * Runs its body and, when var is set, exposes any throwable from it wrapped in an EasyException.
 */
package cn.com.velnelix.web.taglib.logic;

import cn.com.velnelix.exception.EasyException;
import cn.com.velnelix.web.taglib.common.EasyTagSupport;

import javax.servlet.jsp.JspException;

public class CatchTag extends EasyTagSupport
{
	private boolean caught = false;

	public int doStartTag() throws JspException
	{
		caught = false;
		return EVAL_BODY_INCLUDE;
	}

	public void doCatch(Throwable t) throws Throwable
	{
		if (getVar() != null)
		{
			exposeVariables(new EasyException(t));
			caught = true;
		}
	}

	public void doFinally()
	{
		// With var set and nothing caught, removeAttribute is called, so only a run that caught
		// something leaves an exception behind.
		if (getVar() != null)
		{
			if (!caught)
				removeAttribute();
		}
	}
}
