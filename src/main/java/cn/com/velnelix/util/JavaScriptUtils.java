/*
 * Builds a JavaScript snippet defining cn.com.velnelix.util with two jQuery-based helpers: one
 * posts data to the service-invoke URL and one wraps a service name, method and parameters for
 * that post. The URL is the configured context path, or the base path when that property is blank,
 * followed by the configured action path; both are read from the configuration on every call and
 * appended as they are.
 */
package cn.com.velnelix.util;

import cn.com.velnelix.core.EasyContext;

/**
 * 提供JavaScript代码工具类
 * 
 */
public abstract class JavaScriptUtils {

	/**
	 * 动态生成easy框架提供的基础脚本
	 */
	public static StringBuffer buildBaseScript() {
		StringBuffer javascript = new StringBuffer();
		// These guards extend an existing cn namespace instead of replacing it. cn.com.velnelix.util
		// itself is always reassigned.
		javascript.append("if(cn==null)var cn={};");
		javascript.append("if(cn.com==null)cn.com={};");
		javascript.append("if(cn.com.velnelix==null)cn.com.velnelix={};");
		javascript.append("cn.com.velnelix.util={");
		javascript.append("invokeEasyService:function(data,callback){");
		javascript.append("return $.ajax({type:\"post\",url:\"");
		String contextPath = EasyContext.getContext().getConfiguration().getProperty("easy.web.contextPath");
		if ((contextPath == null) || ("".equals(contextPath.trim()))) {
			contextPath = EasyContext.getContext().getBasePath();
		}
		javascript.append(contextPath);
		javascript.append(EasyContext.getContext().getConfiguration().getProperty("easy.ext.controller.service.invoke.action"));
		// The JSON response is unpacked so the callback receives easyReturnValueData first and
		// easyReturnValueException second.
		javascript.append("\",data:data,success:function(data){callback(data.easyReturnValueData,data.easyReturnValueException);},dataType:\"json\"});},");

		javascript.append("wrapEasyParameter:function(easy_service,easy_method,service_parameters){");
		javascript.append("var easy_wrapper={};");
		javascript.append("easy_wrapper.serviceName=easy_service;");
		javascript.append("easy_wrapper.serviceMethod=easy_method;");
		javascript.append("easy_wrapper.parameters=$.toJSON(service_parameters);");
		javascript.append("return easy_wrapper;");
		javascript.append("}");

		javascript.append("};");
		return javascript;
	}

}
