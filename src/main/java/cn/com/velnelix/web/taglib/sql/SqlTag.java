/*
 * Writes the SQL text registered under the name attribute to the page output, for checking a
 * statement while debugging; a null or whitespace-only name fails the tag before any lookup.
 */
package cn.com.velnelix.web.taglib.sql;

import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <p>
 * <CODE>sql</CODE>
 * </p>
 * <p>
 * 标签,主要用于展示XML文件中的SQL语句,便于进行调试.
 * </p>
 * 
 */
public class SqlTag extends EasyTagSupport {

	// name属性
	private String name;

	/**
	 * <p>
	 * ID属性,该值对应XML文件中<CODE>sqlSegment</CODE>标签的ID属性.
	 * </p>
	 * 
	 * @param name
	 * 
	 */
	public void setName(String name) {
		this.name = name;
	}

	public int doEndTag() throws JspException {
		if (name == null || "".equals(name.trim())) {
			throw new JspTagException("Tag's name  is empty");
		}
		TagUtils.getInstance().write(pageContext,
				EasyContext.getContext().getSql(name));
		return EVAL_PAGE;
	}

	public void release() {
		super.release();
		// Cleared on release so a reused handler starts without a name.
		name = null;
	}

}
