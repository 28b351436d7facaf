/*
 * Wraps fixed text; toString returns it unchanged, null included.
 */
package cn.com.velnelix.restful.data;

/**
 * Text a RESTful resource returns to be written as it is, not as JSON.
 */
public class RESTString {

	private final String text;

	public RESTString(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
