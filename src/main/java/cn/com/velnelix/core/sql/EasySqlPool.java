/*
 * Holds named SQL texts loaded from XML mapping files on the classpath. add(path) loads the file
 * only if the resource exists. parseMapping then reads the root "mapping" element, with an
 * optional namespace, and every "sql" element into the concurrent pool. Each EasySql keeps a link
 * to its mapping, and the mapping records its resource's modification time, which lets a subclass
 * reparse a file on lookup.
 */
package cn.com.velnelix.core.sql;

import cn.com.velnelix.core.io.ClassPathResource;
import cn.com.velnelix.core.io.Resource;
import cn.com.velnelix.util.XmlUtils;
import cn.com.velnelix.web.taglib.function.Functions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EasySqlPool {

  protected final Log logger = LogFactory.getLog(EasySqlPool.class);

  private final List<EasySqlMapping> mappings = new ArrayList<EasySqlMapping>();

  private final Map<String, EasySql> pool = new ConcurrentHashMap<String, EasySql>();

  public List<EasySqlMapping> getMappings() {
    return this.mappings;
  }

  public Map<String, EasySql> getPool() {
    return this.pool;
  }

  /**
   * Keys by the SQL's name, so an entry with the same name replaces the older one.
   */
  public EasySql add(EasySql sql) {
    pool.put(sql.getName(), sql);
    return sql;
  }

  /**
   * Returns null without error when the resource does not exist. The mapping joins the list only
   * after parsing succeeds.
   */
  public EasySqlMapping add(String path) {
    EasySqlMapping mapping = null;
    Resource resource = new ClassPathResource(path);
    if (resource.exists()) {
      mapping = new EasySqlMapping(resource);
      parseMapping(mapping);
      mappings.add(mapping);
    }
    return mapping;
  }

  public EasySql getSql(String name) {
    return pool.get(name);
  }

  public void parseMapping(EasySqlMapping mapping) {
    String name = "Unknown";
    Document doc = null;
    try {
      name = mapping.getResource().getFilename();
      // Recorded before parsing, so later comparisons measure against the time of this load.
      mapping.setLastModifiedTime(mapping.getResource().lastModifiedTime());
      doc = XmlUtils.parse(mapping.getResource());
    } catch (ParserConfigurationException | IOException | SAXException e) {
      logger.fatal("error parsing mapping " + name, e);
      throw new RuntimeException(e);
    }
    if (doc == null) {
      throw new RuntimeException(name + " not found");
    }
    Element root = doc.getDocumentElement();
    if ("mapping".equals(root.getNodeName())) {
      String namespace = root.getAttribute("namespace");
      if (Functions.notEmpty(namespace)) {
        mapping.setNamespace(namespace);
      }
      // getElementsByTagName returns matching elements at any depth, not only direct children.
      // Parsing only puts entries, so names removed from a file stay in the pool after a reparse.
      NodeList nodes = root.getElementsByTagName("sql");
      int len = nodes.getLength();
      for (int i = 0; i < len; i++) {
        Element element = (Element) nodes.item(i);
        EasySql sql = new EasySql();
        sql.setMapping(mapping);
        if (Functions.notEmpty(namespace)) {
          // Namespace "user" with name "find" gives the key "user.find". A later element or file
          // with the same key overwrites the earlier one.
          sql.setName(namespace + "." + element.getAttribute("name"));
        } else {
          sql.setName(element.getAttribute("name"));
        }
        sql.setContent(element.getTextContent());
        pool.put(sql.getName(), sql);
      }
    } else {
      logger.error(mapping.getResource().getFilename() + " format error，no mapping node.");
      throw new RuntimeException(mapping.getResource().getFilename() + " format error，no mapping node.");
    }
  }
}
