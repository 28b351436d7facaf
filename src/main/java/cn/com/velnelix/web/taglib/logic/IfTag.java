/*
 * Evaluates condition. When it is true, the tag writes tvalue and includes its body; when it is
 * false, it writes fvalue and skips the body. The outcome is also exposed as a variable, and both
 * texts are expanded by the script parser against the same page script context.
 */
package cn.com.velnelix.web.taglib.logic;

import cn.com.velnelix.core.script.EasyScript;
import cn.com.velnelix.core.script.EasyScriptContext;
import cn.com.velnelix.core.script.EasyScriptParser;
import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import javax.servlet.jsp.JspException;

public class IfTag extends EasyTagSupport
{
	private final EasyScript escript = new EasyScript();

	private EasyScriptParser scriptParser = new EasyScriptParser(escript);

	private EasyScriptContext scriptContext = null;

	private Object condition = null;

	private String tvalue = null;

	private String fvalue = null;

	public void setCondition(Object condition)
	{
		this.condition = condition;
	}

	public void setTvalue(String tvalue)
	{
		this.tvalue = tvalue;
	}

	public void setFvalue(String fvalue)
	{
		this.fvalue = fvalue;
	}

	public int doStartTag() throws JspException
	{
		scriptContext = escript.getScriptContext(pageContext);
		Boolean flag = false;
		// A Boolean is used as it is and a String is run as a script. Any other value, null
		// included, counts as false, and a null script result also leaves the flag false.
		if (condition instanceof Boolean)
		{
			flag = (Boolean) condition;
		} else if (condition instanceof String)
		{
			try
			{
				Boolean result = escript.executeScript1(
						(String) condition, scriptContext);
				if (result != null)
					flag = result;
			} catch (Exception e)
			{
				// A script failure becomes a JspException that carries the expression and the
				// cause's message.
				throw new JspException("表达式" + condition + "异常 " + e.getMessage(), e);
			}
		}
		exposeVariables(flag);
		if (flag)
		{
			if (this.tvalue != null)
			{
				TagUtils.getInstance().write(pageContext,
						scriptParser.toString(this.tvalue, scriptContext));
			}
			return EVAL_BODY_INCLUDE;
		} else
		{
			if (this.fvalue != null)
			{
				TagUtils.getInstance().write(pageContext,
						scriptParser.toString(this.fvalue, scriptContext));
			}
			return SKIP_BODY;
		}
	}

	public void release()
	{
		super.release();
		scriptContext = null;
		condition = null;
		tvalue = null;
		fvalue = null;
	}
}
