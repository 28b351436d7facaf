/*
 * Holds the value that nested case tags read through getValue; its body is always written straight
 * to the page output, unbuffered.
 */
package cn.com.velnelix.web.taglib.logic;

import cn.com.velnelix.web.taglib.common.EasyTagSupport;

import javax.servlet.jsp.JspException;

public class SwitchTag extends EasyTagSupport
{
	private String value;

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * The body holds the case tags, which compare their values with this one.
	 */
	public int doStartTag() throws JspException
	{
		return EVAL_BODY_INCLUDE;
	}

	public void release()
	{
		super.release();
		// Cleared on release so no value outlives the handler's use.
		this.value = null;
	}
}
