/*
 * Loops its body over a collection, an array, an iterator or a map's entries, exposing each
 * element and a zero-based counter named by indexName. A String items value is first evaluated as
 * a script against the page, and its result is what gets iterated. doStartTag loads the first
 * element and doAfterBody each later one. The loop ends when the elements run out or a nested
 * BreakTag clears breakFlag.
 */
package cn.com.velnelix.web.taglib.logic;

import cn.com.velnelix.core.script.EasyScript;
import cn.com.velnelix.web.taglib.common.EasyTagSupport;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ForEachTag extends EasyTagSupport
{
	private final EasyScript escript = new EasyScript();

	private Object items;

	private String indexName = "index";

	private Object item;

	private Iterator<?> it;

	private boolean breakFlag = true;

	int index = 0;

	public void setItems(Object items)
	{
		this.items = items;
	}

	public void setIndexName(String indexName)
	{
		this.indexName = indexName;
	}

	public void setBreakFlag(boolean breakFlag)
	{
		this.breakFlag = breakFlag;
	}

	public int doStartTag() throws JspException
	{
		if (items == null)
		{
			return SKIP_BODY;
		}

		// Evaluation replaces items itself; a script that yields null or a value that cannot be
		// iterated fails in iteratorTransform with BAD_ITEMS.
		if (items instanceof String)
		{
			// 转换参数
			this.items = escript.evaluateScript((String) items, pageContext);

		}

		iteratorTransform(this.items);

		if (!it.hasNext())
		{
			return SKIP_BODY;
		}

		// 加载下一个item
		item = it.next();
		// 暴露数据变量
		exposeVariables(item);
		// 暴露index变量
		exposeIndex();

		return EVAL_BODY_INCLUDE;
	}

	public int doAfterBody() throws JspException
	{
		// break标记为false时退出循环
		if (!breakFlag)
			return SKIP_BODY;

		if (!it.hasNext())
		{
			return SKIP_BODY;
		}

		// 加载下一个item
		item = it.next();
		// 暴露数据变量
		exposeVariables(item);
		// 暴露index变量
		exposeIndex();

		return EVAL_BODY_AGAIN;
	}

	public void release()
	{
		// Resetting indexName, breakFlag and index restores the defaults, so a reused instance
		// starts counting at 0 and does not start out broken off.
		super.release();
		items = null;
		indexName = "index";
		item = null;
		it = null;
		breakFlag = true;
		index = 0;
	}

	protected void iteratorTransform(Object o) throws JspTagException
	{
		if (o instanceof Object[])
		{
			it = Arrays.asList((Object[]) o).iterator();
		} else if (o instanceof Collection<?>)
		{
			it = ((Collection<?>) o).iterator();
		} else if (o instanceof Iterator<?>)
		{
			it = (Iterator<?>) o;
		} else if (o instanceof Map<?, ?>)
		{
			it = ((Map<?, ?>) o).entrySet().iterator();
		} else
		{
			throw new JspTagException("BAD_ITEMS");
		}
	}

	/**
	 * The index is published before it is incremented, so the first element sees 0 and the second
	 * sees 1.
	 */
	private void exposeIndex() throws JspTagException
	{
		// 暴露变量
		exposeVariables(indexName, Integer.valueOf(index));
		// 计算index
		index++;

	}

}
