/*
 * Renders an HTML table whose header and rows come from nested TdTag cells. The body first runs
 * once with index 0 as a header pass, in which the cells only record their titles through addHead.
 * doAfterBody then writes the table start and head. After that it runs the body once per item with
 * index above 0, so the cells write data. Each item and a zero-based index variable are exposed to
 * the body, and doEndTag closes the open row, the tbody and the table.
 */
package cn.com.velnelix.web.taglib.html;

import cn.com.velnelix.web.taglib.common.EasyHtmlTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class TableTag extends EasyHtmlTagSupport
{
	private Object items;

	private Object item;

	private Iterator<?> it;

	private List<String> heads;

	private int index = 0;

	public void setItems(Object items)
	{
		this.items = items;
	}

	public int getIndex()
	{
		return index;
	}

	public List<String> getHeads()
	{
		return heads;
	}

	public int doStartTag() throws JspException
	{
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * With two items, the header pass runs first. The next call exposes item one with index 0,
	 * sets index to 1 and repeats the body. The call after that writes </tr><tr> and exposes item
	 * two with index 1. The third call finds no item and ends the loop.
	 */
	public int doAfterBody() throws JspException
	{
		if (index == 0)
		{
			// 生成table开始标签
			TagUtils.getInstance().write(pageContext, renderTableElement());
			// 生成table标题
			TagUtils.getInstance().write(pageContext, renderTHeadElement());

			// Null or empty items end the loop after the header with index still 0, so doEndTag
			// writes only </table>.
			if (items == null)
			{
				return SKIP_BODY;
			}

			iteratorTransform(items);

			if (!it.hasNext())
			{
				return SKIP_BODY;
			}

			item = it.next();
			// 生成table主体开始标签
			TagUtils.getInstance().write(pageContext, "<tbody><tr>");

			// 输出item,供子tag使用
			exposeVariables(item);

		}

		if (index > 0)
		{
			if (!it.hasNext())
			{
				return SKIP_BODY;
			}

			// 加载下一个item
			item = it.next();
			// 生成行结束标签
			TagUtils.getInstance().write(pageContext, "</tr>");
			// 生成行开始标签
			TagUtils.getInstance().write(pageContext, "<tr>");
			// 输出item
			exposeVariables(item);
		}

		// 暴露index变量
		exposeVariables("index", Integer.valueOf(index));

		index++;
		return EVAL_BODY_AGAIN;
	}

	public int doEndTag() throws JspException
	{
		if (index > 0)
			TagUtils.getInstance().write(pageContext, "</tr></tbody>");
		// 生成 table结束标签
		TagUtils.getInstance().write(pageContext, "</table>");

		return EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		heads.clear();
		index = 0;
		this.items = null;
		this.item = null;
	}

	/*
	 * 创建table 标签
	 */
	protected String renderTableElement() throws JspException
	{
		StringBuffer results = new StringBuffer("<table");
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

	/*
	 * 创建table 表头
	 */
	protected String renderTHeadElement() throws JspException
	{
		// When no titles were recorded, no thead is written at all.
		if (heads.size() < 1)
			return "";
		StringBuffer results = new StringBuffer("<thead><tr>");
		for (String head : heads)
		{
			results.append("<th>");
			results.append(head);
			results.append("</th>");
		}
		results.append("</tr></thead>");
		return results.toString().trim();

	}

	protected void iteratorTransform(Object o) throws JspTagException
	{
		// Only object arrays qualify here. A primitive array such as int[], or a Map, falls
		// through to BAD_ITEMS.
		if (o instanceof Object[])
		{
			it = Arrays.asList((Object[]) o).iterator();
		} else if (o instanceof Collection<?>)
		{
			it = ((Collection<?>) o).iterator();
		} else if (o instanceof Iterator<?>)
		{
			it = (Iterator<?>) o;
		} else
		{
			throw new JspTagException("BAD_ITEMS");
		}
	}

	/**
	 * heads must exist before the header pass, because addHead and renderTHeadElement both use it.
	 */
	protected void init()
	{
		super.init();
		heads = new ArrayList<String>();
	}

	protected void addHead(String headerText)
	{
		this.heads.add(headerText);
	}
}
