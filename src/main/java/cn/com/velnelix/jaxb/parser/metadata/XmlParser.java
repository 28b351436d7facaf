/*
 * Reads a binding XML document into the inherited Ebinding. decode parses the input, records the
 * start attribute of the root binding element, and turns each mapping element into an Emapping
 * keyed by its name. mappingDecode copies name and class, then runs the namespace, text, attribute
 * and element decoders. Each decoder selects its own direct child elements and adds one descriptor
 * per match.
 */
package cn.com.velnelix.jaxb.parser.metadata;

import cn.com.velnelix.exception.JaxbException;
import cn.com.velnelix.jaxb.JaxbUtils;
import cn.com.velnelix.jaxb.domain.Eattribute;
import cn.com.velnelix.jaxb.domain.Ebinding;
import cn.com.velnelix.jaxb.domain.Eelement;
import cn.com.velnelix.jaxb.domain.Emapping;
import cn.com.velnelix.jaxb.domain.Enamespace;

import java.lang.reflect.Field;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 
 * <p>从binding XML文档中读取映射元数据
 * 
 */
public class XmlParser extends MetadataParser {

	/**
	 * The relative names used by the decoders select only direct children of e, so deeper elements
	 * with the same names are not read.
	 */
	public Emapping mappingDecode(Element e) {
		Emapping t = new Emapping();
		t.setName(e.attributeValue("name"));
		t.setClazz(e.attributeValue("class"));

		namespaceDecode(e, t);
		textDecode(e, t);
		attributeDecode(e, t);
		elementDecode(e, t);
		return t;
	}

	public void namespaceDecode(Element e, Emapping t) {
		List<Element> list = e.selectNodes("namespace");
		for (Element w : list) {
			Enamespace ws = new Enamespace();
			ws.setPrefix(w.attributeValue("prefix"));
			ws.setUri(w.attributeValue("uri"));
			t.addNamespace(ws);
		}
	}

	public void attributeDecode(Element e, Emapping t) {
		List<Element> list = e.selectNodes("attribute");
		for (Element a : list) {
			Eattribute attr = new Eattribute();
			attr.setName(a.attributeValue("name"));
			attr.setField(a.attributeValue("field"));
			t.addAttribute(attr);
		}
	}

	public void elementDecode(Element e, Emapping t) {
		List<Element> list = e.selectNodes("element");
		for (Element ele : list) {
			Eelement eelement = new Eelement();
			eelement.setName(ele.attributeValue("name"));
			eelement.setField(ele.attributeValue("field"));
			eelement.setType(ele.attributeValue("type"));
			// Only the exact string "true" sets the flag; a missing attribute or "TRUE" leaves
			// setCollection uncalled.
			if ("true".equals(ele.attributeValue("collection"))) {
				eelement.setCollection(true);
			}
			t.addEelement(eelement);
		}
	}

	public void textDecode(Element e, Emapping t) {
		List<Element> list = e.selectNodes("text");
		for (Element text : list) {
			// Each match overwrites the text field, so with several text children the last one
			// wins.
			t.setTextField(text.attributeValue("field"));
		}
	}

	public void elementDecode(Field[] fields, Emapping t) {
		// 此功能暂未实现
	}

	@Override
	public Ebinding decode(Object o) throws JaxbException {
		Document doc = null;
		try {
			// The argument is reduced to its toString() and handed to JaxbUtils.readXML; a
			// DocumentException becomes a JaxbException carrying the cause.
			doc = JaxbUtils.readXML(o.toString());
		} catch (DocumentException e1) {
			throw new JaxbException("读取Binding文档出错" + e1.toString(), e1);
		}
		Element ele = (Element) doc.selectSingleNode("/binding");
		binding.setStart(ele.attributeValue("start"));
		List<Element> list = doc.selectNodes("/binding/mapping");
		for (Element e : list) {
			// The map key is the mapping's name attribute, the same value mappingDecode copies
			// into the Emapping.
			binding.addMapping(e.attributeValue("name"), this.mappingDecode(e));
		}
		return binding;
	}

}
