/*
 * Parses an XML string into a dom4j Document and throws DocumentException on malformed text.
 */
package cn.com.velnelix.jaxb;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

public abstract class JaxbUtils {

	/**
	 * Parses XML text.
	 */
	public static Document readXML(String xml) throws DocumentException {
		return DocumentHelper.parseText(xml);
	}
}
