/*
 * Reads META-INF/easy.tld from the class path and checks it against the classes it names. Each tag
 * class must load and implement Tag, and each attribute must have a bean setter. The
 * dynamic-attributes element must appear exactly when the class implements DynamicAttributes, and
 * each function must name a public static method that the JSP engine can find.
 */
package cn.com.velnelix.web.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.velnelix.core.io.ClassPathResource;
import cn.com.velnelix.util.XmlUtils;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TagLibraryDescriptorTest {

	@Test
	public void everyTagAttributeAndFunctionExists() throws Exception {
		Document tld = XmlUtils.parse(new ClassPathResource("META-INF/easy.tld"));
		NodeList tags = tld.getElementsByTagName("tag");
		for (int i = 0; i < tags.getLength(); i++) {
			Element tag = (Element) tags.item(i);
			Class<?> handler = Class.forName(text(tag, "tag-class"));
			assertTrue(handler.getName(), Tag.class.isAssignableFrom(handler));
			NodeList attributes = tag.getElementsByTagName("attribute");
			for (int j = 0; j < attributes.getLength(); j++) {
				String name = text((Element) attributes.item(j), "name");
				assertTrue(handler.getName() + "." + name, hasSetter(handler, name));
			}
			// Both mismatches fail: the element on a class without the interface, and the
			// interface without the element.
			assertEquals(handler.getName(), DynamicAttributes.class.isAssignableFrom(handler), tag.getElementsByTagName("dynamic-attributes").getLength() > 0);
		}
		NodeList functions = tld.getElementsByTagName("function");
		for (int i = 0; i < functions.getLength(); i++) {
			Element function = (Element) functions.item(i);
			String signature = text(function, "function-signature");
			// The name lies between the first space and the parenthesis; for "java.lang.Object
			// f(java.lang.String, java.lang.Object)" it is f, and the trimmed types are
			// java.lang.String and java.lang.Object.
			String name = signature.substring(signature.indexOf(' ') + 1, signature.indexOf('('));
			String[] types = signature.substring(signature.indexOf('(') + 1, signature.indexOf(')')).split(",");
			Class<?>[] parameters = new Class<?>[types.length];
			for (int j = 0; j < types.length; j++) {
				parameters[j] = Class.forName(types[j].trim());
			}
			// as the JSP engine does: a public static method that the named class declares itself
			Method method = Class.forName(text(function, "function-class")).getDeclaredMethod(name, parameters);
			// The tld's name element must also equal the Java method name.
			assertTrue(signature, Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers()) && name.equals(text(function, "name")));
		}
	}

	/**
	 * Matches by bean property name, so the attribute value needs a write method such as setValue;
	 * a getter alone does not count.
	 */
	private static boolean hasSetter(Class<?> handler, String name) throws Exception {
		for (PropertyDescriptor property : Introspector.getBeanInfo(handler).getPropertyDescriptors()) {
			if (property.getName().equals(name) && property.getWriteMethod() != null) {
				return true;
			}
		}
		return false;
	}

	private static String text(Element element, String name) {
		// Takes the first matching descendant, trimmed; a missing child makes item(0) null, and
		// the test then fails with an exception.
		return element.getElementsByTagName(name).item(0).getTextContent().trim();
	}
}
