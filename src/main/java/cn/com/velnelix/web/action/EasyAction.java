/*
 * Binds request data to the parameters of one controller method and invokes it. execute builds one
 * argument per declared parameter with getValue, which chooses a value by the parameter's type,
 * and then hands the array to the inherited execute. When there are no parameter descriptors, null
 * is passed as the array.
 */
package cn.com.velnelix.web.action;

import cn.com.velnelix.core.EasyParameter;
import cn.com.velnelix.core.EasyResource;
import cn.com.velnelix.core.EasyService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <code>{@link cn.com.velnelix.web.action.EasyAction}</code> 响应Action.
 * 
 * <p>
 * EasyAction 响应Action.<br>
 * 
 *
 */
public class EasyAction extends EasyResource {
	public EasyAction(EasyService service, String path, Method method) {
		super(service, path, method);
	}

	/**
	 * @param parameter
	 * @param request
	 * @param response
	 * @return
	 */
	public Object getValue(EasyParameter parameter, HttpServletRequest request, HttpServletResponse response) {
		String name = parameter.getName();
		Class<?> type = parameter.getType();
		// Supported types are String, int, any array (filled from all values of the name), the
		// request, response and session objects, boolean and Map; any other type throws
		// IllegalArgumentException.
		if (type.equals(String.class)) {
			return request.getParameter(name);
		} else if (type.equals(int.class)) {
			// A missing int parameter yields -9999999; a present value that is not a number throws
			// NumberFormatException.
			return Integer.parseInt(request.getParameter(name)==null ? "-9999999" : request.getParameter(name).trim());
		} else if (type.isArray()) {
			return request.getParameterValues(name);
		} else if (type.equals(HttpServletRequest.class)) {
			return request;
		} else if (type.equals(HttpServletResponse.class)) {
			return response;
		} else if (type.equals(HttpSession.class)) {
			return request.getSession();
		} else if (type.equals(boolean.class)) {
			// True only when the parameter is present and, after trimming, equals 'true' ignoring
			// case; a missing parameter gives false.
			return request.getParameter(name) != null && Boolean.parseBoolean(request.getParameter(name).trim());
		} else if (type.equals(Map.class)) {
			// Single-valued parameters are unwrapped to a String and multi-valued ones stay as
			// String[]: a=1&b=2&b=3 gives a='1' and b=['2','3'].
			Map<String, String[]> requestMap = request.getParameterMap();
			Map<String, Object> parameterMap = new HashMap<>();
			for (String key : requestMap.keySet()) {
				String[] parameterValues = requestMap.get(key);
				if (parameterValues.length == 1) {
					parameterMap.put(key, parameterValues[0]);
				} else {
					parameterMap.put(key, parameterValues);
				}
			}
			return parameterMap;
		} else {
			throw new IllegalArgumentException("Parameter type is wrong");
		}
	}

	/**
	 * @param request
	 * @param response
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public Object execute(HttpServletRequest request, HttpServletResponse response) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Object[] arguments = null;
		// Arguments are built in declaration order, so slot i of the array feeds parameter i of
		// the method.
		if (getParameters() != null) {
			arguments = new Object[getParameters().length];
			for (int i = 0, len = getParameters().length; i < len; i++) {
				arguments[i] = getValue(getParameter(i), request, response);
			}
		}
		return execute(arguments);
	}
}
