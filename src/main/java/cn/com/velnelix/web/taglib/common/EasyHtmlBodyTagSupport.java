/*
 * Collects undeclared tag attributes. keys keeps every name in the order given, duplicates
 * included, while attributes keeps the last value for each name. release clears both, and the
 * inherited doFinally calls it after each use, so attributes never carry over to the next tag.
 */
package cn.com.velnelix.web.taglib.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

@SuppressWarnings("serial")
public class EasyHtmlBodyTagSupport extends EasyBodyTagSupport implements DynamicAttributes {
	protected List<String> keys=new ArrayList<String>();
	protected Map<String,Object> attributes=new HashMap<String,Object>();
	
	@Override
	public void setDynamicAttribute(String uri, String key, Object value) throws JspException {
		keys.add(key);
		attributes.put(key, value);
	}
	
	public void release() {
		super.release();
		keys.clear();
		attributes.clear();
	}	
}
