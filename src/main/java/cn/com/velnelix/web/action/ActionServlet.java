/*
 * Dispatches HTTP requests either to registered actions or to RESTful resources kept in
 * EasyContext. GET and POST requests without path info go through process, which looks up the
 * action by URI, invokes it and forwards to the returned view. Requests with path info are matched
 * against RESTful resources grouped by method prefix and path depth, and the result is written as
 * JSON. The PUT and DELETE handlers have empty bodies.
 */
package cn.com.velnelix.web.action;

import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.restful.core.RESTfulResource;
import cn.com.velnelix.restful.data.RESTString;
import cn.com.velnelix.web.taglib.function.Functions;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code>{@link cn.com.velnelix.web.action.ActionServlet}</code> 响应Servlet.
 * 
 * <p>
 * ActionServlet 响应Servlet.<br>
 * 
 *
 */
public class ActionServlet extends AbstractActionServlet {
	/**
	 * 应用服务停止
	 */
	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * 处理http get请求
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// No path info routes to action dispatch; otherwise the REST_GET_ prefix selects the GET
		// resource group.
		if(request.getPathInfo()==null) {
			process(request, response);
		}else {
			callResource(request, response, "REST_GET_");
		}
	}

	/**
	 * 处理http post请求
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if(request.getPathInfo()==null) {
			process(request, response);
		}else {
			callResource(request, response, "REST_POST_");
		}
	}

	/**
	 * 处理http put请求
	 */
	public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

	}

	/**
	 * 处理http delete请求
	 */
	public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

	}
	
	/**
	 * @param uri
	 * @param prefix
	 * @return
	 * @throws ServletException
	 */
	protected RESTfulResource selectResource(String uri, String prefix) throws ServletException {
		// A trailing slash is removed so that '/users/' and '/users' match the same resources.
		if(uri.endsWith("/")){
			uri = uri.substring(0, uri.length()-1);
		}
		// Depth is the segment count after the leading slash: '/users/42' splits into '', 'users'
		// and '42', so level is 2 and the group key is 'REST_GET_2' for a GET.
		int level = uri.split("/").length-1;
		// uri分级
		Set<RESTfulResource> restfulResources = EasyContext.getContext().getRestfulResource().get(prefix+level);
		if(restfulResources!=null) {
			for (RESTfulResource restfulResource : restfulResources) {
				// Resources in the group are tried in the set's iteration order, and the first
				// whose regex matches the whole URI is returned; each pattern is compiled on every
				// lookup.
				Pattern pattern = Pattern.compile(restfulResource.getRegexPath());
				Matcher matcher = pattern.matcher(uri);
				if (matcher.matches()) {
					// The matched path is kept on the shared instance for this request's thread only.
					restfulResource.setResourcePath(uri);
					return restfulResource;
				}
			}
		}
		return null;
	}
	
	public void callResource(HttpServletRequest request, HttpServletResponse response, String prefix) throws ServletException, IOException {
		RESTfulResource resource = selectResource(request.getPathInfo(), prefix);
		// Content type and encoding are set before getWriter, so the configured encoding applies
		// to the writer.
		response.setContentType("application/json");
		response.setCharacterEncoding(EasyContext.getContext().getConfiguration().getProperty("easy.rest.response.CharacterEncoding"));
		PrintWriter out = response.getWriter();
		Object result = null;
		try {
			if(resource != null) {
				result = resource.execute(request);
				// A RESTString result is printed through its toString as it is; anything else,
				// including null, is converted to JSON.
				if (result != null && result instanceof RESTString) {
					out.println(result);
				} else {
					out.println(Functions.java2json(result));
				}
			} else {
				// When nothing matches, the response gets status 404 and a plain message naming
				// the path.
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				out.print("Target RESTfulResource[" + request.getPathInfo() + "] not exist.");
			}
		} catch (IllegalArgumentException e) {
			// Failures map to status codes: bad arguments to 400, access errors to 403, and
			// exceptions thrown by the resource method to 500.
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			out.print("resource " + resource.getMethod().getName() + " " + e.getMessage());
		} catch (IllegalAccessException e) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			out.print(e.getMessage());
		} catch (InvocationTargetException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			out.print(e.getMessage());
		}
		out.flush();
		out.close();
	}
	
	/**
	 * @param request
	 * @return
	 * @throws ServletException
	 */
	protected EasyAction selectAction(HttpServletRequest request) throws ServletException {
		// Actions are found by the exact URI from getEasyURI; an unknown URI becomes a
		// ServletException, not a 404 status.
		EasyAction action = EasyContext.getContext().getActionResources().get(getEasyURI(request));
		if (action == null) {
			throw new ServletException("Target action[" + getEasyURI(request) + "] not exist.");
		}
		return action;
	}

	/**
	 * request转发
	 * @param request
	 * @param response
	 * @param url
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void forward(HttpServletRequest request, HttpServletResponse response, String url) throws ServletException, IOException {
		// A leading slash is added because the servlet context's getRequestDispatcher takes only
		// paths starting with '/'.
		if (!url.startsWith("/")) {
			url = "/" + url;
		}
		getServletContext().getRequestDispatcher(url).forward(request, response);
	}

	/**
	 * 处理http请求
	 */
	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Request and response are stored in the context before the action runs, so code called by
		// the action can reach them.
		EasyContext.getContext().setRequest(request);
		EasyContext.getContext().setResponse(response);
		EasyAction action = selectAction(request);
		try {
			Object url = action.execute(request, response);
			// A null return skips forwarding; any other value's toString is used as the forward
			// path.
			if (url != null) {
				forward(request, response, url.toString());
			}
		} catch (IllegalAccessException e) {
			logger.error(e.getMessage());
			throw new ServletException(e.toString(), e);
		} catch (InvocationTargetException e) {
			logger.error(e.getMessage());
			throw new ServletException(e.toString(), e);
		}
	}
}
