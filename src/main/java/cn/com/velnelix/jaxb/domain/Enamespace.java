/*
 * Pairs a namespace prefix with its URI as two plain settable fields.
 */
package cn.com.velnelix.jaxb.domain;

public class Enamespace {

	private String prefix;

	private String uri;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
