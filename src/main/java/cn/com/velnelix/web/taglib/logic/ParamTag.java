/*
 * Passes its value attribute, unchanged and possibly null, to the nearest enclosing tag that
 * implements ParameterI, then skips its own body.
 */
package cn.com.velnelix.web.taglib.logic;

import cn.com.velnelix.web.taglib.common.EasyTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Hands its value to the enclosing tag that takes parameters, such as invoke.
 */
public class ParamTag extends EasyTagSupport
{
	private Object value;

	public void setValue(Object value)
	{
		this.value = value;
	}

	public int doStartTag() throws JspException
	{
		ParameterI parent = (ParameterI) findAncestorWithClass(this, ParameterI.class);
		if (parent == null)
		{
			// Without such an ancestor the page fails here, and the value is not dropped silently.
			throw new JspTagException("PARAM_OUTSIDE_PARENT");
		}
		parent.addParameter(value);
		return SKIP_BODY;
	}

	public void release()
	{
		super.release();
		value = null;
	}
}
