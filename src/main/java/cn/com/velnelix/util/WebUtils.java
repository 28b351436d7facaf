/*
 * Flattens a JSP page's request parameters and scoped attributes into one map. Each step
 * overwrites earlier entries, so the order of the loops is the order of precedence.
 */
package cn.com.velnelix.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.PageContext;

public abstract class WebUtils {

	/**
	 * What the page sees by name: request parameters (a text, or an array when repeated), then
	 * application, session, request and page attributes, the narrower scope winning.
	 */
	public static Map<String, Object> getWebContext(PageContext pageContext) {
		Map<String, Object> context = new HashMap<String, Object>();
		for (Map.Entry<String, String[]> entry : pageContext.getRequest().getParameterMap().entrySet()) {
			String[] values = entry.getValue();
			// A single value is stored as a text and several as the whole array: ?a=1&a=2 gives a
			// String array, while ?b=3 gives "3".
			context.put(entry.getKey(), values.length == 1 ? values[0] : values);
		}
		// Widest scope first, so a page attribute with the same name as a request parameter
		// replaces it.
		int[] scopes = { PageContext.APPLICATION_SCOPE, PageContext.SESSION_SCOPE, PageContext.REQUEST_SCOPE, PageContext.PAGE_SCOPE };
		for (int scope : scopes) {
			// A page without a session has no session scope to read.
			if (scope == PageContext.SESSION_SCOPE && pageContext.getSession() == null) {
				continue;
			}
			Enumeration<String> names = pageContext.getAttributeNamesInScope(scope);
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				context.put(name, pageContext.getAttribute(name, scope));
			}
		}
		return context;
	}
}
