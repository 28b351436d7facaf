/*
 * Writes a script include whose src is the request's context path followed by the action path read
 * from the easy.ext.controller.service.javascript.action configuration property.
 */
package cn.com.velnelix.web.taglib.html;

import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class ServiceTag extends EasyTagSupport {

	private String beginScript = "<script type=\"text/javascript\" src=\"";

	private String endScript = "\"></script>";

	public int doEndTag() throws JspException {
		String contextPath = EasyContext.getContext().getConfiguration().getProperty("easy.web.contextPath");
		contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
		String action = EasyContext.getContext().getConfiguration().getProperty("easy.ext.controller.service.javascript.action");

		// No slash is inserted between context path and action, so the configured action must
		// start with its own slash; for example /svc.js under context /app gives /app/svc.js.
		TagUtils.getInstance().write(pageContext, beginScript + contextPath + action + endScript);

		return EVAL_PAGE;
	}

	public void release() {
		super.release();
	}
}
