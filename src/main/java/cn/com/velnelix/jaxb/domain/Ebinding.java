/*
 * Holds the starting mapping name and the mappings keyed by name in insertion order. Adding an
 * existing name again replaces that mapping but keeps its original position.
 */
package cn.com.velnelix.jaxb.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A binding document: the mapping it starts from and its mappings by name.
 */
public class Ebinding {

	private String start;

	private final Map<String, Emapping> mappings = new LinkedHashMap<String, Emapping>();

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public Map<String, Emapping> getMappings() {
		return mappings;
	}

	public void addMapping(String name, Emapping mapping) {
		mappings.put(name, mapping);
	}
}
