/*
 * Exposes @Service component methods to browser scripts. init must run first: it builds the
 * JavaScript stub text and indexes each public service method under "servicePath.methodName" in
 * javascriptResources. easyJavaScript serves the collected stubs. invokeEasyService looks up a
 * method by name, maps JSON parameters to arguments by parameter name and writes a JSON object
 * holding easyReturnValueData or easyReturnValueException.
 */
package cn.com.velnelix.ext;

import cn.com.velnelix.annotation.Action;
import cn.com.velnelix.annotation.Controller;
import cn.com.velnelix.annotation.Service;
import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.core.EasyResource;
import cn.com.velnelix.core.EasyService;
import cn.com.velnelix.core.reflect.EasyMethod;
import cn.com.velnelix.util.JavaScriptUtils;
import cn.com.velnelix.web.taglib.function.Functions;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EasyService资源收集类<br>
 * 此类功能；异步调用，JavaScript栈定义
 */
@Controller
public class EasyServiceController {
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * Written only during init; before init runs it is null.
	 */
	private StringBuffer javascript;
	/**
	 * Concurrent map, so request threads can read it while it is filled; a later method with the
	 * same path replaces an earlier one.
	 */
	private final Map<String, EasyResource> javascriptResources = new ConcurrentHashMap<String, EasyResource>();

	/**
	 * 初始化服务
	 * 
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public void init() throws InstantiationException, IllegalAccessException {
		logger.debug("Start initialization service");
		// Service stubs are appended to this base script, so the served file contains the base
		// script followed by each service's stub code.
		javascript = JavaScriptUtils.buildBaseScript();
		Class<?> clazz = null;
		EasyService service;
		int index = 0;
		for (Object obj : EasyContext.getContext().getComponentObjects()) {
			clazz = obj.getClass();
			Service annotation = clazz.getAnnotation(Service.class);
			if (annotation != null) {
				// An empty annotation value falls back to the fully qualified class name as the
				// service name.
				if ("".equals(annotation.value())) {
					service = new EasyService(clazz.getName(), obj, EasyService.SERVICE_TYPE_JAVASCRIPT);
				} else {
					service = new EasyService(annotation.value(), obj, EasyService.SERVICE_TYPE_JAVASCRIPT);
				}
				// getMethods includes inherited public methods, such as those from Object, unless
				// addMethods filters them.
				service.addMethods(service.getServiceClass().getMethods());
				EasyResource resource;
				for (EasyMethod method : service.getMethods().values()) {
					// The key must match serviceName + "." + serviceMethod as sent by
					// invokeEasyService.
					resource = new EasyResource(service, service.getPath() + "." + method.getName(), method);
					javascriptResources.put(resource.getPath(), resource);
				}
				javascript.append(service.buildJavaScript());
				EasyContext.getContext().addService(service);
				logger.debug(++index + ". Service=>" + clazz.getName() + " initialization success");
			}
		}
		logger.debug("Service initialization is completed");
	}

	/**
	 * 根据JavaScript提供的参数，动态执行EasyService方法
	 * 
	 * @param serviceName
	 *            service名称
	 * @param serviceMethod
	 *            method名称
	 * @param parameters
	 *            service的method方法对应的参数
	 * @param response
	 * @return null
	 */
	@Action("/cn/com/velnelix/service/invokeEasyService")
	public String invokeEasyService(String serviceName, String serviceMethod, String parameters, HttpServletResponse response) {
		Map<String, Object> returnValue = new HashMap<String, Object>();
		// If any of the three request values is missing, the response is the JSON of an empty map.
		if (serviceName != null && serviceMethod != null && parameters != null) {
			EasyResource resource = javascriptResources.get(serviceName + "." + serviceMethod);
			if (resource == null) {
				returnValue.put("easyReturnValueException", "服务[" + serviceName + "." + serviceMethod + "]不存在");
			}
			// An unknown service leaves parameterNames null, so only the error entry is written.
			String[] parameterNames = resource == null ? null : resource.getMethod().getParameterNames();
			if (parameterNames != null) {
				int argsSize = parameterNames.length;
				// Arguments are matched by parameter name, not position. For save(name, age),
				// {"age":3,"name":"a"} gives ["a", 3]; absent names become null.
				Map parametersMap = (Map) Functions.json2java(parameters);
				Object[] args = new Object[argsSize];
				for (int i = 0; i < argsSize; i++) {
					args[i] = parametersMap.get(parameterNames[i]);
				}
				try {
					returnValue.put("easyReturnValueData", resource.execute(args));
				} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
					// The target's own exception is unwrapped so the log and the client message
					// show the service's failure rather than the reflection wrapper.
					Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
					logger.error("服务[" + resource.getService().getServiceClass().getName() + "." + resource.getMethod().getName() + "]调用出错：" + cause.getMessage(), cause);
					returnValue.put("easyReturnValueException", "服务[" + resource.getService().getServiceClass().getName() + "." + resource.getMethod().getName() + "]调用出错：" + cause.getMessage());
				}
			}
		}
		// The JSON result is sent as text/html in UTF-8.
		response.setContentType("text/html");
		response.setCharacterEncoding("utf-8");
		try {
			PrintWriter out = response.getWriter();
			if (returnValue != null) {
				out.println(Functions.java2json(returnValue));
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * JavaScript资源请求
	 * 
	 * @param type
	 *            资源类型
	 * @param response
	 * @return null
	 */
	@Action("/cn/com/velnelix/service/getEasyJavaScript")
	public String easyJavaScript(String type, HttpServletResponse response) {
		response.setContentType("application/x-javascript");
		response.setCharacterEncoding("utf-8");
		try {
			PrintWriter out = response.getWriter();
			// Only type "service" writes the stubs; any other value gets an empty body.
			if (type != null && "service".equals(type)) {
				out.println(javascript);
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			logger.error("资源[EasyJavaScript]访问出错：" + e.getMessage());
		}
		return null;
	}

}
