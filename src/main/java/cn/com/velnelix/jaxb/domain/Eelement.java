/*
 * Describes one child XML element: its name, the field it fills, a type name, and a flag saying
 * whether it is a collection.
 */
package cn.com.velnelix.jaxb.domain;

public class Eelement {

	private String name;

	private String field;

	private String type;

	private boolean collection;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isCollection() {
		return collection;
	}

	public void setCollection(boolean collection) {
		this.collection = collection;
	}
}
