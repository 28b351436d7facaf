/*
 * Extends the script helpers with access to the page, request, session and application scopes of
 * the current JSP page. getContext narrows the inherited context to WebContext, so the context set
 * on this object must be one. Each setter writes the value both into the shared context map, where
 * the inherited SQL helpers can bind it, and into the matching JSP scope; the application scope is
 * read-only here.
 */
package cn.com.velnelix.monkey.function;

import cn.com.velnelix.monkey.core.WebContext;
import cn.com.velnelix.monkey.exception.MonkeyException;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * 定义系统提供JSP传统方式作用域自定义函数扩展
 * 
 * 支持请求(request)、会话(session)、上下文(page)、应用程序(application)
 * 
 */
public class WebFunction extends MonkeyFunction {

	public WebContext getContext() {
		return (WebContext) super.getContext();
	}

	/**
	 * Reads a request parameter, as opposed to request(name), which reads a request-scope
	 * attribute.
	 */
	public String param(String name) {
		return request().getParameter(name);
	}

	public String[] params(String name) {
		return request().getParameterValues(name);
	}

	public PageContext page() {
		return getContext().getPageContext();
	}

	public Object page(String name) {
		return page().getAttribute(name);
	}

	public void page(String name, Object value) {
		getContext().getContextMap().put(name, value);
		page().setAttribute(name, value);
	}

	public ServletRequest request() {
		return page().getRequest();
	}

	public Object request(String name) {
		return page().getAttribute(name, PageContext.REQUEST_SCOPE);
	}

	public void request(String name, Object value) {
		getContext().getContextMap().put(name, value);
		page().setAttribute(name, value, PageContext.REQUEST_SCOPE);
	}

	public HttpSession session() {
		return page().getSession();
	}

	public Object session(String name) {
		return page().getAttribute(name, PageContext.SESSION_SCOPE);
	}

	public void session(String name, Object value) {
		getContext().getContextMap().put(name, value);
		page().setAttribute(name, value, PageContext.SESSION_SCOPE);
	}

	public ServletContext application() {
		return page().getServletContext();
	}

	public Object application(String name) {
		return page().getAttribute(name, PageContext.APPLICATION_SCOPE);
	}

	public void print(Object content) throws MonkeyException {
		try {
			// Non-string content goes through String.valueOf, so null prints as "null"; an
			// IOException from the writer becomes a MonkeyException.
			if ((content instanceof String)) {
				getContext().getPageContext().getOut().print(content);
			} else
				getContext().getPageContext().getOut().print(String.valueOf(content));
		} catch (IOException e) {
			throw new MonkeyException(e.getMessage());
		}
	}

	public void println(Object content) throws MonkeyException {
		try {
			if ((content instanceof String)) {
				// Unlike print, writes through the context's own getOut rather than the page
				// context's writer.
				getContext().getOut().println(content);
			} else
				getContext().getOut().println(String.valueOf(content));
		} catch (IOException e) {
			throw new MonkeyException(e.getMessage());
		}
	}

	public String echo(String format, Object... args) {
		return null;
	}

}
