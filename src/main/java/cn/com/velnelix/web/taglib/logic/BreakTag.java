/*
 * Stops the nearest enclosing ForEachTag by clearing its break flag. The loop checks that flag
 * only in doAfterBody, so the rest of the current pass still renders.
 */
package cn.com.velnelix.web.taglib.logic;

import cn.com.velnelix.web.taglib.common.EasyTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BreakTag extends EasyTagSupport
{
	public int doStartTag() throws JspException
	{
		// 寻找父tag
		ForEachTag parent = (ForEachTag) findAncestorWithClass(this, ForEachTag.class);
		if (parent == null)
		{
			throw new JspTagException("BREAK_OUTSIDE_FOREACH");
		}
		parent.setBreakFlag(false);
		return SKIP_BODY;
	}

}
