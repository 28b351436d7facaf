/*
 * Emits one table cell inside an enclosing TableTag and acts on the table's index. At index 0 it
 * only adds its title as a column header. At higher indexes it writes a td with its attributes,
 * followed by its buffered body or, when there is no body, its property text.
 */
package cn.com.velnelix.web.taglib.html;

import cn.com.velnelix.web.taglib.common.EasyHtmlBodyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class TdTag extends EasyHtmlBodyTagSupport
{
	private String title;

	private String property;

	private TableTag parent;

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getProperty()
	{
		return this.property;
	}

	public void setProperty(String property)
	{
		this.property = property;
	}

	public int doStartTag() throws JspException
	{
		// The enclosing table is looked up once and kept until release; a cell with no TableTag
		// ancestor fails with TD_OUTSIDE_PARENT.
		if (this.parent == null)
		{
			this.parent = ((TableTag) findAncestorWithClass(this,
					TableTag.class));
			if (this.parent == null)
			{
				throw new JspTagException("TD_OUTSIDE_PARENT");
			}

		}

		// On the header pass the title is recorded and the body skipped; a blank title becomes
		// &nbsp; so the header cell is not empty.
		if (this.parent.getIndex() == 0)
		{
			if (this.title != null)
			{
				if (this.title.trim().length() == 0)
				{
					this.title = "&nbsp;";
				}
				this.parent.addHead(this.title);
			}
			return SKIP_BODY;

		}

		return EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException
	{
		// On the header pass the title was already handed over in doStartTag, so nothing is
		// written here.
		if (this.parent.getIndex() == 0)
		{
			return EVAL_PAGE;
		}

		StringBuffer tdContent = new StringBuffer(renderTdElement());

		// When no body content was set, the cell falls back to the property string.
		if (this.bodyContent != null)
		{
			tdContent.append(this.bodyContent.getString());
		} else if (this.property != null)
		{
			tdContent.append(this.property);

		}

		tdContent.append("</td>");

		TagUtils.getInstance().write(this.pageContext, tdContent.toString());

		return EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		this.title = null;
		this.parent = null;
		// Clearing keys and attributes keeps one cell's attributes from carrying into the next use
		// of this instance.
		keys.clear();
		attributes.clear();
	}

	protected String renderTdElement() throws JspException
	{
		StringBuffer results = new StringBuffer("<td");
		// attributes
		for (String key : keys)
		{
			results.append(" ");
			results.append(key + "=\"");
			results.append(attributes.get(key));
			results.append("\"");
		}
		results.append(">");
		return results.toString();

	}
}
