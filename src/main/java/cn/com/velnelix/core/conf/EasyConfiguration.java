/*
 * Wraps a Configuration preloaded with easy-default.xml and then easy-site.xml, so site values
 * override defaults, and forwards property, typed and mapping lookups to it.
 */
package cn.com.velnelix.core.conf;

import java.util.List;

public class EasyConfiguration {

    private Configuration conf = new Configuration();

    public EasyConfiguration() {
        conf.addResource("easy-default.xml");
        conf.addResource("easy-site.xml");
    }

    public String getProperty(String name) {
        return conf.get(name);
    }
    public Integer getInteger(String name){
    	return conf.getInteger(name);
    }
    public Boolean getBoolean(String name){
    	return conf.getBoolean(name);
    }

    public List<String> getMappings() {
        return conf.getMappings();
    }

}
