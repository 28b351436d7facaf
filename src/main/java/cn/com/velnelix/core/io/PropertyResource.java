/*
 * Loads a resource bundle by base name for the default locale and copies every key, including keys
 * inherited from parent bundles, into a new HashMap of strings.
 */
package cn.com.velnelix.core.io;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class PropertyResource {
	public Map<String, String> getBundle(String baseName) {
		Map<String, String> attributes = new HashMap<String, String>();
		// The cast requires the bundle found for baseName to be backed by a properties file.
		PropertyResourceBundle prb = (PropertyResourceBundle) ResourceBundle
				.getBundle(baseName);
		Enumeration<String> en = prb.getKeys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			attributes.put(key, prb.getString(key));
		}
		return attributes;
	}
}
