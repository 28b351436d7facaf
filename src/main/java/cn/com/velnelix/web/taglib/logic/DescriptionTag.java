/*
 * Always skips its body, so nothing inside it ever appears in the output.
 */
package cn.com.velnelix.web.taglib.logic;

import cn.com.velnelix.web.taglib.common.EasyTagSupport;

import javax.servlet.jsp.JspException;

public class DescriptionTag extends EasyTagSupport 
{
	public int doStartTag() throws JspException
	{
		return SKIP_BODY;
	}
}
