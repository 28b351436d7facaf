/*
 * Holds named values for a script run in two stores: a plain map read by get, and an
 * EasyScriptContext that set and setContextMap also fill so scripts see the same names.
 */
package cn.com.velnelix.monkey.core;

import cn.com.velnelix.core.script.EasyScriptContext;

import java.util.HashMap;
import java.util.Map;

public class MonkeyContext {
	private Map<String, Object> contextMap = new HashMap<String, Object>();
	private final EasyScriptContext scriptContext = new EasyScriptContext();

	public Map<String, Object> getContextMap() {
		return contextMap;
	}

	/**
	 * The given map is adopted itself, not copied.
	 */
	public void setContextMap(Map<String, Object> contextMap) {
		this.contextMap = contextMap;
		for(Map.Entry<String, Object> entry: contextMap.entrySet()){
			scriptContext.set(entry.getKey(),entry.getValue());
		}
	}

	public Object get(String name) {
		return contextMap.get(name);
	}

	public void set(String name, Object value) {
		contextMap.put(name, value);
		scriptContext.set(name, value);
	}

	public EasyScriptContext getScriptContext() {
		return scriptContext;
	}
}
