/*
 * Loads key/value settings and a list of mapping resource names from XML files on the class path.
 * addResource records each existing file and drops any cached result. The first later read (get,
 * size, iterator, getMappings and the rest) goes through getProps, which parses every recorded
 * file in the order added into one Properties object and fills the mappings list as a side effect.
 * Because files are parsed in order, a key defined in a later file overrides the same key from an
 * earlier one. The cache lasts until the next addResource call.
 */
package cn.com.velnelix.core.conf;

import cn.com.velnelix.core.io.ClassPathResource;
import cn.com.velnelix.core.io.Resource;
import cn.com.velnelix.util.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Configuration implements Iterable<Map.Entry<String, String>> {

    private final Log logger = LogFactory.getLog(Configuration.class);

    private final String UNKNOWN_RESOURCE = "Unknown";

    /**
     * Files in the order they were added; later entries win on duplicate keys.
     */
    private List<Resource> resources = new ArrayList<Resource>();

    /**
     * Lazily built cache of every file's properties; null means the next getProps call must
     * rebuild it.
     */
    private Properties properties;

    /**
     * Resource attribute values of every mapping element, filled as a side effect of parsing, in
     * file order and then document order.
     */
    private List<String> mappings = new ArrayList<String>();

    public void addResource(String path) {
        Resource resource = new ClassPathResource(path);
        // Paths are resolved on the class path; a file that does not exist is skipped without
        // error and leaves the cache untouched.
        if (resource.exists()) {
            resources.add(resource);
            // Dropping the cache makes the next read re-parse every file, including the new one.
            properties = null;
            // Loading appends mappings again, so they are cleared here to avoid duplicates. They
            // refill when getProps runs, which getMappings calls first.
            mappings.clear();
        }
    }

    /**
     * Parses one file into the given Properties. Any I/O, SAX or parser setup failure is logged
     * and rethrown unchecked, so a single bad file aborts the whole load. The placeholder name is
     * set before the try so the log message has a name even if the failure comes before
     * getFilename returns.
     */
    private void loadResource(Properties properties, Resource resource) {
        String name = UNKNOWN_RESOURCE;
        try {
            name = resource.getFilename();
            Document doc = XmlUtils.parse(resource);
            // A null document is reported as a missing file rather than as a parse error.
            if (doc == null) {
                throw new RuntimeException(name + " not found");
            }
            parseXml(properties, doc.getDocumentElement());
        } catch (IOException e) {
            logger.fatal("error parsing conf " + name, e);
            throw new RuntimeException(e);
        } catch (SAXException e) {
            logger.fatal("error parsing conf " + name, e);
            throw new RuntimeException(e);
        } catch (ParserConfigurationException e) {
            logger.fatal("error parsing conf " + name, e);
            throw new RuntimeException(e);
        }
    }

    private void loadResources(Properties properties, List<Resource> resources) {
        int len = resources.size();
        for (int i = 0; i < len; i++) {
            loadResource(properties, resources.get(i));
        }

    }

    /**
     * Walks the element tree recursively. The root configuration element dispatches to every
     * propertys descendant first and then to every mappings descendant, so the sections may appear
     * in any order or nesting. Null and non-element nodes are ignored.
     */
    private void parseXml(Properties properties, Node node) {
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        NodeList nodes;
        int len;
        if ("configuration".equals(node.getNodeName())) {
            // getElementsByTagName searches all descendants, not only direct children.
            nodes = ((Element) node).getElementsByTagName("propertys");
            len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                parseXml(properties, nodes.item(i));
            }
            nodes = ((Element) node).getElementsByTagName("mappings");
            len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                parseXml(properties, nodes.item(i));
            }
        } else if ("propertys".equals(node.getNodeName())) {
            NodeList propertyNodes = ((Element) node).getElementsByTagName("property");
            len = propertyNodes.getLength();
            for (int i = 0; i < len; i++) {
                Node propertyNode = propertyNodes.item(i);
                // Only direct element children named name and value are read; if either repeats,
                // the last one wins.
                NodeList fields = propertyNode.getChildNodes();
                String name = null;
                // A missing or empty value element leaves the value as an empty string, while a
                // property without a non-empty name element is dropped.
                String value = "";
                for (int j = 0; j < fields.getLength(); j++) {
                    Node fieldNode = fields.item(j);
                    if (fieldNode.getNodeType() == Node.ELEMENT_NODE) {
                        if ("name".equals(fieldNode.getNodeName()) && fieldNode.hasChildNodes()) {
                            name = fieldNode.getTextContent();
                        } else if ("value".equals(fieldNode.getNodeName()) && fieldNode.hasChildNodes()) {
                            value = fieldNode.getTextContent();
                        }
                    }
                }
                if (name != null) {
                    properties.setProperty(name, value);
                }
            }
        } else if ("mappings".equals(node.getNodeName())) {
            NodeList mappingNodes = ((Element) node).getElementsByTagName("mapping");
            len = mappingNodes.getLength();
            for (int i = 0; i < len; i++) {
                // Each mapping contributes its resource attribute, appended without removing
                // duplicates.
                String resource = mappingNodes.item(i).getAttributes().getNamedItem("resource").getNodeValue();
                mappings.add(resource);
            }

        }
    }

    /**
     * Synchronized so concurrent first reads build the cache only once; later calls return the
     * same object.
     */
    protected synchronized Properties getProps() {
        if (properties == null) {
            properties = new Properties();
            loadResources(properties, resources);
        }
        return properties;
    }

    public String get(String name) {
        return getProps().getProperty(name);
    }
    /**
     * Integer.parseInt throws NumberFormatException for a missing key (null) or non-numeric text,
     * e.g. "12" gives 12 but "12a" throws.
     */
    public Integer getInteger(String name){
    	return Integer.parseInt(get(name));
    }
    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case; a missing key or any
     * other text gives false.
     */
    public Boolean getBoolean(String name){
    	return Boolean.parseBoolean(get(name));
    }
    public int size() {
        return getProps().size();
    }

    /**
     * Empties the cached properties and mappings without nulling the cache, so nothing is
     * re-parsed until addResource is called again.
     */
    public void clear() {
        getProps().clear();
        getMappings().clear();
    }

    /**
     * getProps is called for its side effect: it makes sure the files have been parsed and the
     * list filled before the list is returned. The live list is returned, so a caller's changes
     * affect this object.
     */
    public List<String> getMappings() {
        getProps();
        return mappings;
    }

    /**
     * Returns an iterator over a snapshot copy that holds only entries whose key and value are
     * both Strings. Its order follows HashMap, and later changes to the configuration do not show
     * in it.
     */
    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<Object, Object> item : getProps().entrySet()) {
            if (item.getKey() instanceof String && item.getValue() instanceof String) {
                result.put((String) item.getKey(), (String) item.getValue());
            }
        }
        return result.entrySet().iterator();
    }

    /**
     * Demonstration entry point that loads the default and site files and prints one key.
     */
    public static void main(String[] args) {
        Configuration conf = new Configuration();
        conf.addResource("easy-default.xml");
        conf.addResource("easy-site.xml");
        System.out.println(conf.get("easy.configuration.version"));
    }

}
