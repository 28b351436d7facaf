/*
 * Decodes binding XML into an Ebinding and its Emapping entries, which are looked up by name, and
 * checks that malformed input raises JaxbException.
 */
package cn.com.velnelix.jaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.velnelix.exception.JaxbException;
import cn.com.velnelix.jaxb.domain.Ebinding;
import cn.com.velnelix.jaxb.domain.Emapping;
import cn.com.velnelix.jaxb.parser.metadata.XmlParser;

import org.junit.Test;

public class XmlParserTest {

	@Test
	public void decodesABindingDocument() throws JaxbException {
		Ebinding binding = new XmlParser().decode("<binding start=\"user\"><mapping name=\"user\" class=\"x.User\">"
				+ "<namespace prefix=\"p\" uri=\"urn:p\"/><text field=\"note\"/><attribute name=\"id\" field=\"id\"/>"
				+ "<element name=\"role\" field=\"roles\" type=\"x.Role\" collection=\"true\"/></mapping></binding>");
		assertEquals("user", binding.getStart());
		Emapping user = binding.getMappings().get("user");
		assertEquals("x.User", user.getClazz());
		assertEquals("urn:p", user.getNamespaces().get(0).getUri());
		assertEquals("note", user.getTextField());
		assertEquals("id", user.getAttributes().get(0).getField());
		assertEquals("roles", user.getElements().get(0).getField());
		// collection="true" becomes a true flag on the element entry.
		assertTrue(user.getElements().get(0).isCollection());
	}

	@Test(expected = JaxbException.class)
	public void badXmlFails() throws JaxbException {
		// The binding element is never closed, so parsing fails.
		new XmlParser().decode("<binding>");
	}
}
