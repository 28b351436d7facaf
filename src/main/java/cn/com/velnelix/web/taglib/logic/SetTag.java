/*
 * Works out a value and stores it under var in the tag's scope, either as a variable or as a
 * property of a named object. The value comes from the first source present: the value attribute,
 * a new instance of clazz, or the trimmed body text, else an empty string. A dotted var assigns
 * into an existing object through the script engine, or exposes a new map holding that property
 * when the object is absent.
 */
package cn.com.velnelix.web.taglib.logic;

import cn.com.velnelix.core.script.EasyScript;
import cn.com.velnelix.core.script.EasyScriptContext;
import cn.com.velnelix.core.script.EasyScriptParser;
import cn.com.velnelix.web.taglib.common.EasyBodyTagSupport;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Set标签实现
 */
public class SetTag extends EasyBodyTagSupport {

	private final EasyScript escript = new EasyScript();
	private EasyScriptParser scriptParser = new EasyScriptParser(escript);
	private Object value;
	private String clazz;

	public void setValue(Object value) {
		this.value = value;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public int doEndTag() throws JspException {
		// Only the first dot splits var: "user.address.city" gives object "user" and property
		// "address.city".
		int index = getVar().indexOf(".");
		String objectName = null;
		String propertyName = null;
		if (index == -1) {
			objectName = getVar();
		} else {
			objectName = getVar().substring(0, index);
			propertyName = getVar().substring(index + 1);
		}
		Object obj = pageContext.getAttribute(objectName, scope);
		Object result = null;
		if (value != null) {
			if (value instanceof String) {
				// String values are evaluated as expressions against the page context, not stored
				// literally.
				result = scriptParser.toObject((String) value, pageContext);
			} else {
				result = value;
			}
		} else if (clazz != null) {
			try {
				result = Class.forName(clazz).newInstance();
			} catch (InstantiationException e) {
				throw new JspTagException(e.toString(), e);
			} catch (IllegalAccessException e) {
				throw new JspTagException(e.toString(), e);
			} catch (ClassNotFoundException e) {
				throw new JspTagException(e.toString(), e);
			}
		} else {
			if (bodyContent != null && bodyContent.getString() != null) {
				result = bodyContent.getString().trim();
			} else {
				result = "";
			}
		}

		// obj 已经存在
		if (obj != null) {
			if (index == -1) {
				exposeVariables(objectName, result, scope);
			} else {
				EasyScriptContext context = new EasyScriptContext();
				context.set(objectName, obj);
				context.set("result", result);
				// For var "user.name" this runs "user.name=result" with user and result bound in a
				// fresh context.
				escript.executeScript(getVar() + "=result", context);
			}
		} else {
			// obj 对象未存在
			if (index == -1) {
				exposeVariables(objectName, result, scope);
			} else {
				Map map = new HashMap();
				map.put(propertyName, result);
				exposeVariables(objectName, map, scope);
			}
		}

		return EVAL_PAGE;
	}

	public void release() {
		super.release();
		this.value = null;
		this.clazz = null;
	}
}
