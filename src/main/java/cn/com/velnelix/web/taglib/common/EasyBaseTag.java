package cn.com.velnelix.web.taglib.common;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * Base interface implemented by the JSP tags.
 * 
 */
@SuppressWarnings("serial")
public interface EasyBaseTag extends TryCatchFinally{

    /**
     * 设置属性名称
     */
    void setVar(String var);

    /**
     * 根据相应结果集的字符串<code>String</code>获取属性的WEB层的作用范围:4种WEB层范围<code>page,request,session,application</code>
     */
    void setScope(String scope);

    /**
     * 输出数据共PageContext对象相关
     */
    void exposeVariables(Object obj) throws JspTagException;

    /**
     * 输出数据共PageContext对象相关
     */
    void exposeVariables(String property, Object obj) throws JspTagException;

    /**
     * 输出数据共PageContext对象相关
     */
    void exposeVariables(String property, Object obj, int scope) throws JspTagException;

    /**
     * 从页面上下文移除为JSP指定的属性
     */
    void removeAttribute();
}
