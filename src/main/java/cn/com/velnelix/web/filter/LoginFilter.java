/*
 * Admits a request when the HTTP session holds the attribute named by the "session" init
 * parameter, or when its path ends with one of the comma-separated "excludes". Every other request
 * is forwarded to the "homePage" path. init must run before doFilter, because all three settings
 * are read there.
 */
package cn.com.velnelix.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LoginFilter implements Filter {
	private final String PARAMETER_SEPARATOR=",";
	private String homePage;
	private String session;
	private String[] excludes;

	public void init(FilterConfig config) throws ServletException {
		homePage =config.getInitParameter("homePage");
		// A dispatcher path without a leading slash resolves relative to the current request, so
		// "login.jsp" becomes "/login.jsp".
		if(!homePage.startsWith("/")) {
			homePage="/"+homePage;
		}
		session =config.getInitParameter("session");
		// Entries are not trimmed, so "a.jsp, b.css" yields " b.css" with its leading space.
		excludes = config.getInitParameter("excludes").split(PARAMETER_SEPARATOR);
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest hrequest = (HttpServletRequest) request;
		// getSession() creates a session when none exists yet.
		HttpSession hsession = hrequest.getSession();
		if (hsession.getAttribute(session) != null) {
			chain.doFilter(request, response);
		} else if(validateRequest(hrequest)) {
			chain.doFilter(request, response);
		} else {
			// Forwarding rather than redirecting keeps the client's URL unchanged.
			request.getRequestDispatcher(homePage).forward(request, response);
		}
	}

	public void destroy() {
	}

	private boolean validateRequest(HttpServletRequest request){
		String path=requestPath(request);
		for(String exclude:excludes) {
			// This is a suffix match, so an entry ".css" admits "/app/css/main.css".
			if(path.endsWith(exclude)) {
				return true;
			}
		}
		return false;
	}

	private String requestPath(HttpServletRequest request){
		// The query string is not part of the path; "/app" + "/user" + "/list" gives
		// "/app/user/list".
		String path=request.getContextPath()+request.getServletPath();
		String pathInfo=request.getPathInfo();
		return pathInfo==null?path:path+pathInfo;
	}
}
