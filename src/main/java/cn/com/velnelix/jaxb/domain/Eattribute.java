/*
 * Pairs an XML attribute name with the name of the field it maps to, as two plain settable fields.
 */
package cn.com.velnelix.jaxb.domain;

public class Eattribute {

	private String name;

	private String field;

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
}
