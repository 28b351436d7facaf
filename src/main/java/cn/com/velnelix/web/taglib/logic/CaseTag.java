/*
 * Includes its body when its value equals the value of the nearest enclosing SwitchTag.
 */
package cn.com.velnelix.web.taglib.logic;

import cn.com.velnelix.web.taglib.common.EasyTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class CaseTag extends EasyTagSupport 
{
	private String value;
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public int doStartTag() throws JspException
	{
		if(this.value == null)
		{
			throw new JspTagException("CASE_VALUE_IS_NULL");
		}
		//寻找父tag
		SwitchTag parent = (SwitchTag)findAncestorWithClass(this, SwitchTag.class);
		if(parent == null)
		{
			throw new JspTagException("CASE_OUTSIDE_SWITCH");
		}
		
		// Each case compares on its own, so nothing here stops a later case from rendering after a
		// match; a null switch value never matches.
		if(this.value.equals(parent.getValue()))
			return EVAL_BODY_INCLUDE;
		else
			return SKIP_BODY;
	}
	
	public void release()
	{
		super.release();
		this.value = null;
	}
}
