/*
 * MonkeyContext bound to one JSP page: it keeps the PageContext and its writer, and seeds both
 * context stores from the map WebUtils.getWebContext builds for that page.
 */
package cn.com.velnelix.monkey.core;

import cn.com.velnelix.util.WebUtils;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class WebContext extends MonkeyContext{

	private final PageContext pageContext;
	private final JspWriter out;
	public WebContext(PageContext pageContext) {
		this.pageContext = pageContext;
		this.out = pageContext.getOut();
		
		this.setContextMap(WebUtils.getWebContext(this.pageContext));
	}

	public PageContext getPageContext() {
		return pageContext;
	}

	public JspWriter getOut() {
		return out;
	}
	
}
