/*
 * Base for body tags that publish a value into a JSP scope. var names the attribute, scope (page
 * by default) picks where it goes, and exposeVariables writes it there. doCatch rethrows so the
 * container still sees failures. doFinally calls release, so var and scope return to their
 * defaults after each use of a reused handler.
 */
package cn.com.velnelix.web.taglib.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JspTag包含标签体标签，所有的易检索标签中包含标签体的标签,都继承于EasyBodyTagSupport，
 * 并实现了以下处理方法
 *  {@link #doCatch(Throwable)}
 *  {@link #doFinally()}
 */
@SuppressWarnings("serial")
public class EasyBodyTagSupport extends BodyTagSupport implements EasyBaseTag{

	/** Commons Logging instance. */
	protected final Log logger = LogFactory.getLog(this.getClass());
	
	/**定义表示属性名称的变量**/
	private String var;
	
	/**
     * 表示属性作用范围的变量 scope
     */	
    protected int scope;
    
    /**
     * 定义HTTP请求的变量 request
     */
    protected HttpServletRequest request;
    
    /**构造函数*/
	public EasyBodyTagSupport() {
		super();
		// Running init at construction gives the same defaults that release later restores.
		init();
	}
	
	/**设置var属性*/
	public void setVar(String var) {
		this.var=var;
	}
	
	/**获取var属性*/
	public String getVar(){
		return this.var;
	}
	
	/**设置应用范围scope属性*/
	public void setScope(String scope){
		// Matching ignores case. An unknown name leaves the current scope unchanged, and a null
		// argument throws NullPointerException.
		if(scope.equalsIgnoreCase("page")){
			this.scope=PageContext.PAGE_SCOPE;
		}else if(scope.equalsIgnoreCase("request")){
			this.scope=PageContext.REQUEST_SCOPE;
		}else if(scope.equalsIgnoreCase("session")){
			this.scope=PageContext.SESSION_SCOPE;
		}else if(scope.equalsIgnoreCase("application")){
			this.scope=PageContext.APPLICATION_SCOPE;
		}
	}
	
	/**初始化所有标签变量*/
	protected void init() {
        var = null;
        scope = PageContext.PAGE_SCOPE;
    }    

	/**
	 * 标签释放方法,重置var与scope
	 */
	public void release() {
        // Subclasses that override release call this method, so var and scope are reset together
        // with their own fields.
        super.release();
        var = null;
        scope = PageContext.PAGE_SCOPE;
    }
    
    /**
     * 重新抛出捕获的异常，交由JSP容器处理
     * @param t
     */
    public void doCatch(Throwable t) throws Throwable {
        throw t;
    }
    
    /**
     * 释放本身资源，在子类标签类中进行释放相关的变量资源和自身实例变量
     */
    public void doFinally() {
        // This is a virtual call, so a subclass's release override, such as one clearing dynamic
        // attributes, also runs here.
        release();
    }

    /**
     * 输出对象到PageContext对象中
	 * @param obj 变量值
     */
    public void exposeVariables(Object obj) throws JspTagException {
        // Publishes under var; when var was never set, nothing is written.
        exposeVariables(var, obj);
    }

    /**
     * 输出对象到PageContext对象中
	 * @param property 变量属性
	 * @param obj 变量值
     */
    public void exposeVariables(String property, Object obj) throws JspTagException {
        exposeVariables(property, obj, scope);
    }

    /**
     * 输出对象到PageContext对象中
     * @param property 属性名称
     * @param obj 对象
     * @param scope
     */
    public void exposeVariables(String property, Object obj, int scope) throws JspTagException {
        // A null property is skipped silently rather than raising an error.
        if(property == null)
            return;
        pageContext.removeAttribute(property,scope);//先移除后设置，确保值得更新
        pageContext.setAttribute(property, obj, scope);
    }

    /**
     * 从JSP页面的Web上下文中移除指定的属性属性
     */
    public void removeAttribute() {
        // Removes from the scope currently set, which matches where the value was published only
        // if scope has not changed since.
        if (var != null)
        	pageContext.removeAttribute(var, scope);
    }
}
