/*
 * Base for body-less tags that publish a value into a JSP scope named by var and scope, and that
 * keep a result map created on demand. doCatch rethrows so the container sees failures. doFinally
 * calls release, which resets var, sets scope back to page and drops the result map.
 */
package cn.com.velnelix.web.taglib.common;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 标签中基本不包含标签体的标签，都继承于EasyTagSupport
 * ，此类中的主要功能就是重写TagSupport中的方法，如release,doCatch,doFinally.
 * 使标签开发处理的更细粒度化
 */
@SuppressWarnings("serial")
public class EasyTagSupport extends TagSupport implements EasyBaseTag {
    /**
     * Commons Logging instance.
     */
    protected final Log logger = LogFactory.getLog(this.getClass());

    /**
     * 存放属性变量的名称,相当于ID
     */
    private String var;
    /**
     * Holds a PageContext scope constant; it stays at page scope unless setScope recognised a
     * name.
     */
    private int scope;

    /**
     * 定义HTTP请求的变量 request
     */
    protected HttpServletRequest request;

    /**
     * 定义结果集变量
     */
    private Map easyResult;

    /**
     * 构造方法
     */
    public EasyTagSupport() {
        super();
        init();
    }

    /**
     * 为属性赋值
     */
    public void setVar(String var) {
        this.var = var;
    }

    /**
     * 获取变量var
     */
    public String getVar() {
        return this.var;
    }

    /**
     * 设置应用范围
     */
    public void setScope(String scope) {
        // Matching ignores case. An unknown name keeps the previous scope, and a null argument
        // throws NullPointerException.
        if (scope.equalsIgnoreCase("page")) {
            this.scope = PageContext.PAGE_SCOPE;
        } else if (scope.equalsIgnoreCase("request")) {
            this.scope = PageContext.REQUEST_SCOPE;
        } else if (scope.equalsIgnoreCase("session")) {
            this.scope = PageContext.SESSION_SCOPE;
        } else if (scope.equalsIgnoreCase("application")) {
            this.scope = PageContext.APPLICATION_SCOPE;
        }
    }

    /**
     * 获取结果集
     */
    public Map getEasyResult() {
        // The map is created on first access, so after release the next call returns a fresh empty
        // map rather than null.
        if (easyResult == null) {
            this.easyResult = new HashMap();
        }
        return easyResult;
    }

    /**
     * 初始化该实现类中定义的所有实例变量
     */
    protected void init() {
        var = null;
        scope = PageContext.PAGE_SCOPE;
    }

    /**
     * 释放标签资源，重置var、scope和结果集
     */
    public void release() {
        super.release();
        var = null;
        scope = PageContext.PAGE_SCOPE;
        // Dropping the map keeps results from one use of a reused handler out of the next one.
        easyResult = null;
    }

    public void doCatch(Throwable t) throws Throwable {
        throw t;
    }

    public void doFinally() {
        // Virtual dispatch means a subclass's release also runs, clearing its own fields.
        this.release();
    }

    /**
     * 将值设置到上下文范围中
     */
    public void exposeVariables(Object obj) throws JspTagException {
        // Publishes under var; a null var writes nothing.
        exposeVariables(var, obj);
    }

    /**
     * 将值设置到上下文范围中
     */
    public void exposeVariables(String property, Object obj)
            throws JspTagException {
        exposeVariables(property, obj, scope);
    }

    /**
     * 将值设置到上下文范围中
     */
    public void exposeVariables(String property, Object obj, int scope)
            throws JspTagException {
        // A null property makes the call do nothing.
        if (property == null)
            return;
        // 先移除上下文中的变量
        pageContext.removeAttribute(property, scope);
        // 再将其添加到上下文范围内
        pageContext.setAttribute(property, obj, scope);
    }

    /**
     * 移除 var 绑定在页面上下文中的值
     */
    public void removeAttribute() {
        // Removes from the current scope, so changing scope after publishing leaves the old
        // attribute in place.
        if (var != null)
            pageContext.removeAttribute(var, scope);
    }
}
