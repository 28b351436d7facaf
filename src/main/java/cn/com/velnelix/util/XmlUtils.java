/*
 * Builds DOM parsers and reads XML documents from streams, URLs, resources or class-path paths.
 * The parse overloads chain from path to ClassPathResource to URL to InputStream, each returning
 * null when its argument is null. The stream overload closes the stream it receives whether
 * parsing succeeds or fails, so callers hand over ownership of it.
 */
package cn.com.velnelix.util;

import cn.com.velnelix.core.io.ClassPathResource;
import cn.com.velnelix.core.io.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 提供XML文件管理工具类
 * 
 */
public class XmlUtils {

	public static final Log logger = LogFactory.getLog(XmlUtils.class);

	public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Comments are dropped from the parsed tree and namespaces are kept; parser features the
		// JAXP implementation rejects are logged and skipped, so a builder is still returned.
		docBuilderFactory.setIgnoringComments(true);
		docBuilderFactory.setNamespaceAware(true);
		try {
			docBuilderFactory.setXIncludeAware(true);
		} catch (UnsupportedOperationException e) {
			logger.error("Failed to set setXIncludeAware(true) for parser " + docBuilderFactory + ":" + e, e);
		}
		// 禁止解析外部实体
		try {
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			logger.error("Failed to disable external entities for parser " + docBuilderFactory + ":" + e, e);
		}
		return docBuilderFactory.newDocumentBuilder();
	}

	public static Document parse(DocumentBuilder builder, InputStream ins, String systemId) throws IOException, SAXException {
		if (ins == null) return null;
		try {
			// With a system id, relative references inside the document resolve against it; the
			// URL overload passes the URL's text for this.
			return systemId == null ? builder.parse(ins) : builder.parse(ins, systemId);
		} finally {
			ins.close();
		}
	}

	public static Document parse(DocumentBuilder builder, URL url) throws IOException, SAXException {
		if (url == null) return null;
		return parse(builder, url.openStream(), url.toString());
	}

	public static Document parse(DocumentBuilder builder, Resource resource) throws IOException, SAXException {
		if (resource == null) return null;
		return parse(builder, resource.getURL());
	}

	public static Document parse(DocumentBuilder builder, String path) throws IOException, SAXException {
		if (path == null) return null;
		return parse(builder, new ClassPathResource(path));
	}

	/**
	 * Creates a new builder on each call, which suits one-off parses; the other overloads let a
	 * caller reuse one builder.
	 */
	public static Document parse(Resource resource) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilder builder = newDocumentBuilder();
		return parse(builder, resource);
	}
}
