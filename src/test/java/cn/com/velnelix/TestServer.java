/*
 * Starts one ActionServlet on a mock servlet context with the context path /app and the init
 * parameters it reads at start-up. A Spring root context holds the shared H2 data source as bean
 * dataSource. request builds requests already split as a container would split them, and service
 * runs one through the started servlet with a fresh response.
 */
package cn.com.velnelix;

import cn.com.velnelix.web.action.ActionServlet;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * The ActionServlet of the test web app, started once per test run as a container starts it.
 */
public abstract class TestServer {

	private static ActionServlet servlet;

	public static synchronized ActionServlet servlet() throws Exception {
		if (servlet == null) {
			MockServletContext context = new MockServletContext();
			context.setContextPath("/app");
			context.addInitParameter("easyDataSource", "spring,dataSource");
			context.addInitParameter("easyExtDataSource", "spring,dataSource");
			context.addInitParameter("easyTableUsers", "users,APP");
			context.addInitParameter("easyProperties", "messages");
			// The bean is registered before refresh, and the context is stored under Spring's root
			// attribute before init, so both are in place when the servlet starts.
			GenericWebApplicationContext spring = new GenericWebApplicationContext(context);
			spring.getBeanFactory().registerSingleton("dataSource", TestDatabase.dataSource());
			spring.refresh();
			context.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, spring);
			MockServletConfig config = new MockServletConfig(context);
			// componentScan names the package of the test controllers, resources, services and
			// components.
			config.addInitParameter("componentScan", "cn.com.velnelix.testapp");
			ActionServlet started = new ActionServlet();
			started.init(config);
			servlet = started;
		}
		return servlet;
	}

	/**
	 * A request as the container maps it: servlet path and path info.
	 */
	public static MockHttpServletRequest request(String method, String servletPath, String pathInfo) throws Exception {
		// For ("GET", "/rest", "/user/7") the URI is /app/rest/user/7; a null path info adds
		// nothing, so "/test/echo.do" gives /app/test/echo.do.
		MockHttpServletRequest request = new MockHttpServletRequest(servlet().getServletContext(), method, "/app" + servletPath + (pathInfo == null ? "" : pathInfo));
		request.setContextPath("/app");
		// The mock does not derive servlet path and path info from the URI, so both are set here.
		request.setServletPath(servletPath);
		request.setPathInfo(pathInfo);
		return request;
	}

	public static MockHttpServletResponse service(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet().service(request, response);
		return response;
	}
}
