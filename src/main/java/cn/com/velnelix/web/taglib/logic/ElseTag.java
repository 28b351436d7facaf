package cn.com.velnelix.web.taglib.logic;

import cn.com.velnelix.core.script.EasyScript;
import cn.com.velnelix.web.taglib.common.EasyTagSupport;

import javax.servlet.jsp.JspException;

public class ElseTag extends EasyTagSupport
{
	private final EasyScript escript = new EasyScript();

	private Object condition;

	public void setCondition(Object condition)
	{
		this.condition = condition;
	}

	public int doStartTag() throws JspException
	{
		// The body renders only for a false condition; a null or other-typed condition counts as
		// true and skips it. A script result counts as true only when it is true, as in IfTag.
		Boolean flag = true;
		if (condition instanceof Boolean)
		{
			flag = (Boolean) condition;
		} else if (condition instanceof String)
		{
			flag = Boolean.TRUE.equals(escript.evaluateScript((String) condition,
					pageContext));
		}
		exposeVariables(flag);
		if (!flag)
			return EVAL_BODY_INCLUDE;
		else
			return SKIP_BODY;
	}

	public void release()
	{
		super.release();
		condition = null;
	}
}
