/*
 * Renders an HTML select from a Collection of beans, one option per bean. Each option's value and
 * text are the bean properties named by value and label, read with BeanUtils. doEndTag first
 * checks items, then builds the whole element as one string and writes it. Reflection failures
 * while reading properties come out as JspTagException. An optional head option comes before the
 * items, and the option whose value equals defaultValue is marked selected.
 */
package cn.com.velnelix.web.taglib.html;

import cn.com.velnelix.web.taglib.common.EasyHtmlTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.apache.commons.beanutils.BeanUtils;

public class SelectTag extends EasyHtmlTagSupport
{
	private Object items;

	private String defaultValue;

	private String headValue;

	private String headLabel;

	private String value;

	private String label;

	public void setItems(Object items)
	{
		this.items = items;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public void setHeadValue(String headValue)
	{
		this.headValue = headValue;
	}

	public void setHeadLabel(String headLabel)
	{
		this.headLabel = headLabel;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public int doEndTag() throws JspException
	{
		validateData(items);
		try
		{
			TagUtils.getInstance().write(pageContext, renderSelectElement());
		} catch (IllegalAccessException e)
		{
			throw new JspTagException(e.toString(), e);
		} catch (InvocationTargetException e)
		{
			throw new JspTagException(e.toString(), e);
		} catch (NoSuchMethodException e)
		{
			throw new JspTagException(e.toString(), e);
		}

		return EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		defaultValue = null;
		headValue = null;
		headLabel = null;
		value = null;
		label = null;
		// keys and attributes are collections from the superclass that hold the extra element
		// attributes; clearing them keeps one use's attributes out of the next.
		keys.clear();
		attributes.clear();
	}

	protected String renderSelectElement() throws JspException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException
	{
		StringBuffer results = new StringBuffer("<select");
		// Attributes are written in the order of keys, each value looked up in attributes, so key
		// class mapped to x gives class="x".
		for (String key : keys)
		{
			results.append(" ");
			results.append(key + "=\"");
			results.append(attributes.get(key));
			results.append("\"");
		}

		results.append(">");

		// The head option appears only when both headValue and headLabel are set; either one alone
		// is ignored.
		if (headValue != null && headLabel != null)
		{
			results.append("<option value=\"");
			results.append(headValue);
			results.append("\">");
			results.append(headLabel);
			results.append("</option>");

		}

		for (Object obj : (Collection<?>) items)
		{
			results.append("<option value=\"");
			results.append(escapeHtml(BeanUtils.getProperty(obj, value)));
			results.append("\"");
			// The match uses the raw property string, before escaping, so defaultValue a&b selects
			// an item whose property is a&b even though the written value is a&amp;b.
			if (defaultValue != null
					&& defaultValue.equals(BeanUtils.getProperty(obj, value)))
			{
				results.append(" selected=\"selected\"");
			}

			results.append(">");
			results.append(escapeHtml(BeanUtils.getProperty(obj, label)));
			results.append("</option>");
		}
		results.append("</select>");
		return results.toString();
	}

	/**
	 * Returns null for null input; otherwise replaces the five HTML-special characters with
	 * entities, e.g. a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	private void validateData(Object obj) throws JspTagException
	{
		// Anything other than a non-null Collection, an array included, is rejected with BAD_ITEMS
		// before rendering starts.
		if (obj == null || !(obj instanceof Collection<?>))
		{
			throw new JspTagException("BAD_ITEMS");
		} else
		{
			return;
		}
	}
}
