/*
 * Collects an element mapping's name, class name and text field together with its namespace,
 * attribute and element lists. The lists are created once and kept final. They are filled through
 * the add methods or through the live lists the getters return.
 */
package cn.com.velnelix.jaxb.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * How one XML element maps to a class: its namespaces, text field, attributes and child elements.
 */
public class Emapping {

	private String name;

	private String clazz;

	private String textField;

	private final List<Enamespace> namespaces = new ArrayList<Enamespace>();

	private final List<Eattribute> attributes = new ArrayList<Eattribute>();

	/**
	 * All three lists keep insertion order and allow duplicates, since nothing here checks what is
	 * added.
	 */
	private final List<Eelement> elements = new ArrayList<Eelement>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getTextField() {
		return textField;
	}

	public void setTextField(String textField) {
		this.textField = textField;
	}

	public List<Enamespace> getNamespaces() {
		return namespaces;
	}

	public List<Eattribute> getAttributes() {
		return attributes;
	}

	public List<Eelement> getElements() {
		return elements;
	}

	public void addNamespace(Enamespace namespace) {
		namespaces.add(namespace);
	}

	public void addAttribute(Eattribute attribute) {
		attributes.add(attribute);
	}

	public void addEelement(Eelement element) {
		elements.add(element);
	}
}
