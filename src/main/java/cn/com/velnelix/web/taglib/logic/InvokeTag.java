/*
 * Calls a method by name with arguments collected from its body and exposes the return value.
 * doStartTag opens a fresh argument list, and nested tags fill it through addParameter. doEndTag
 * then invokes either an instance method on object or a static method on the class named by
 * objectClass.
 */
package cn.com.velnelix.web.taglib.logic;

import cn.com.velnelix.web.taglib.common.EasyTagSupport;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.apache.commons.beanutils.MethodUtils;

public class InvokeTag extends EasyTagSupport implements ParameterI
{
	private Object object;

	private String objectClass;

	private String method;

	private List parameters;

	public void setObject(Object object)
	{
		this.object = object;
	}

	public void setObjectClass(String objectClass)
	{
		this.objectClass = objectClass;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}

	public int doStartTag() throws JspException
	{
		parameters = new ArrayList();
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		Object returnValue = null;
		try
		{
			// object takes precedence when both are set; when neither is set, nothing is invoked
			// and null is exposed.
			if (object != null)
			{
				returnValue = MethodUtils.invokeMethod(object, method,
						parameters.toArray());
			} else if (objectClass != null)
			{
				returnValue = MethodUtils.invokeStaticMethod(
						Class.forName(objectClass), method,
						parameters.toArray());
			}

			exposeVariables(returnValue);
			return EVAL_PAGE;
		} catch (NoSuchMethodException e)
		{
			throw new JspTagException(e.toString(), e);
		} catch (IllegalAccessException e)
		{
			throw new JspTagException(e.toString(), e);
		} catch (InvocationTargetException e)
		{
			throw new JspTagException(e.toString(), e);
		} catch (ClassNotFoundException e)
		{
			throw new JspTagException(e.toString(), e);
		}
	}

	public void addParameter(Object value)
	{
		// Works only between doStartTag and release, because parameters is null outside that span.
		parameters.add(value);
	}

	public void release()
	{
		super.release();
		object = null;
		objectClass = null;
		method = null;
		parameters = null;
	}
}
