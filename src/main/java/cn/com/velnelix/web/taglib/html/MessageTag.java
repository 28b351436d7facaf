/*
 * Writes a message looked up by key from EasyContext into the page. A null, empty or
 * whitespace-only key makes doEndTag throw a JspTagException before any lookup. Otherwise the
 * looked-up string is written exactly as returned.
 */
package cn.com.velnelix.web.taglib.html;

import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.web.taglib.common.EasyTagSupport;
import cn.com.velnelix.web.taglib.common.TagUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MessageTag extends EasyTagSupport {
	
	private String key;

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}


	@Override
	public int doEndTag() throws JspException {
		if(key == null || "".equals(key.trim())){
			throw new JspTagException("Tag's key  is empty");
		}else{
			String msg = EasyContext.getContext().getString(key);
			TagUtils.getInstance().write(this.pageContext,msg);
			return EVAL_PAGE;
		}
	}

	
	@Override
	public void release() {
        super.release();
        key = null;
	}
}
