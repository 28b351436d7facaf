/*
 * Renders one HTML radio button, optionally wrapped in a label, and writes it into the page.
 * renderRadioElement emits the generic attributes gathered by EasyHtmlTagSupport, then type radio
 * and the value. The button is marked checked when value equals defaultValue or, if that is unset,
 * any comma-separated entry of defaultValues.
 */
package cn.com.velnelix.web.taglib.html;

import cn.com.velnelix.web.taglib.common.EasyHtmlTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import javax.servlet.jsp.JspException;

public class RadioTag extends EasyHtmlTagSupport {
	
	/**
	 * When defaultValue is set it alone decides the checked state, and defaultValues is not
	 * consulted.
	 */
	private String defaultValue;
	private String defaultValues;
	private String value;
	private String label;

	/**
	 * 设置默认值
	 * 
	 * @param defaultValue 默认值
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setDefaultValues(String defaultValues) {
		this.defaultValues = defaultValues;
	}
	
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}



	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}



	@Override
	public int doEndTag() throws JspException {
		TagUtils.getInstance().write(this.pageContext, this.renderRadioElement());
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
		this.defaultValue = null;
		this.defaultValues = null;
		this.value = null;
		this.label = null;
	}

	protected String renderRadioElement() throws JspException {
		StringBuffer results;
		if (label == null) {
			results = new StringBuffer("<input");
		} else {
			results = new StringBuffer("<label><input");
		}
		// Each collected attribute is written in keys order as key="value", with the value
		// inserted unchanged.
		for (String key : keys) {
			results.append(" ");
			results.append(key + "=\"");
			results.append(attributes.get(key));
			results.append("\"");
		}
		results.append(" type=\"radio\"");
		// A null value renders as the text null and leaves the button unchecked.
		results.append(" value=\"").append(value).append("\"");
		if (value != null) {
			if(defaultValue != null){
				if (value.equals(this.defaultValue)) {
					results.append(" checked=\"checked\"");
				}
			}else if(defaultValues != null){
				// Entries are compared whole and untrimmed: defaultValues "x,y" checks value y,
				// but "x, y" does not. break keeps checked from being written twice.
				String[] dvs = defaultValues.split(",");
				for(String dv:dvs){
					if (value.equals(dv)) {
						results.append(" checked=\"checked\"");
						break;
					}
				}
			}
		}
		results.append(" />");
		// Placing the label text inside the label element after the input makes it the clickable
		// caption for the button.
		if (label != null) {
			results.append(label).append("</label>");
		}
		return results.toString();
	}
}
