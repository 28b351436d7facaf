/*
 * Stateless helpers for tags, reached through one shared instance. They write text to the page,
 * resolve "name" or "name.property" references against JSP scopes, read request parameters and map
 * paths. getParameter routes a prefixed reference to the right lookup. Both getAttribute variants
 * split the reference at its first dot and pass the rest to BeanUtils.
 */
package cn.com.velnelix.web.taglib.common;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 通用标签辅助工具类
 */
public class TagUtils {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final TagUtils instance = new TagUtils();
    
    private TagUtils(){
        super();
    }
    
    public static TagUtils getInstance() {
        return (instance);
    }

    /**
     * 向页面输出流写出文本
     */
    public void write(PageContext pageContext, String text) throws JspException {
        JspWriter writer = pageContext.getOut();
        try {
            writer.print(text);
        } catch (IOException e) {
            // The IOException is wrapped so callers handle only JspException.
            throw new JspTagException(e.toString(), e);
        }
    }
    
    /**
     * 获取在PageContext中保存的JavaBean的值。
     * @param pageContext 页面上下文
     * @param name 属性名称
     * @return
     * @throws JspException
     */
    public Object getAttribute(PageContext pageContext,String name) throws JspException{
        Object obj=null;
        int index=0;
        String propertyName=null;
        String objectName=null;
        // Only the first dot splits the name: "user.address.city" gives object "user" and property
        // "address.city", which BeanUtils resolves as a nested path.
        if((index=name.indexOf("."))!=-1){
            objectName=name.substring(0,index);
            propertyName=name.substring(index+1);
        }else{
            objectName=name;
        }
        // Scopes are searched narrowest first, so a page attribute hides a same-named request,
        // session or application attribute.
        obj = pageContext.getAttribute(objectName,PageContext.PAGE_SCOPE);
        if(obj==null) obj = pageContext.getAttribute(objectName,PageContext.REQUEST_SCOPE);
        if(obj==null) obj = pageContext.getAttribute(objectName,PageContext.SESSION_SCOPE);
        if(obj==null) obj = pageContext.getAttribute(objectName,PageContext.APPLICATION_SCOPE);
        // A missing object returns null with no property lookup. When found, BeanUtils.getProperty
        // returns the property converted to a String, so the result is a String rather than the
        // bean.
        if(obj!=null&&propertyName!=null){
            try {
                obj=BeanUtils.getProperty(obj,propertyName);
            } catch (IllegalAccessException e) {
                throw new JspTagException(e.toString(), e);
            } catch (InvocationTargetException e) {
                throw new JspTagException(e.toString(), e);
            } catch (NoSuchMethodException e) {
                throw new JspTagException(e.toString(), e);
            }
        }
        return (obj);
    }
    
    /**
     * 获取当前页面上相应的JavaBean
     * @param scope
     * @param pageContext
     * @param name
     * @return
     * @throws JspException
     */
    public Object getAttribute(String scope,PageContext pageContext,String name) throws JspException{
        Object obj=null;
        int index=0;
        String propertyName=null;
        String objectName=null;
        if((index=name.indexOf("."))!=-1){
            propertyName=name.substring(index+1);
            objectName=name.substring(0,index);
        }else{
            objectName=name;
        }
        // Scope names are compared ignoring case. An unrecognised name leaves obj null, and a null
        // scope throws NullPointerException.
        if(scope.equalsIgnoreCase("page")){
            obj = pageContext.getAttribute(objectName,PageContext.PAGE_SCOPE);
        }else if(scope.equalsIgnoreCase("request")){
            obj = pageContext.getAttribute(objectName,PageContext.REQUEST_SCOPE);
        }else if(scope.equalsIgnoreCase("session")){
            obj = pageContext.getAttribute(objectName,PageContext.SESSION_SCOPE);
        }else if(scope.equalsIgnoreCase("application")){
            obj = pageContext.getAttribute(objectName,PageContext.APPLICATION_SCOPE);
        }
        if(obj!=null&&propertyName!=null){
            try {
                obj=BeanUtils.getProperty(obj,propertyName);
            } catch (IllegalAccessException e) {
                throw new JspTagException(e.toString(), e);
            } catch (InvocationTargetException e) {
                throw new JspTagException(e.toString(), e);
            } catch (NoSuchMethodException e) {
                throw new JspTagException(e.toString(), e);
            }
        }
        return obj;
    }
    
    /**
     * 获取页面参数对象
     */
    public Object getParameter(PageContext pageContext,String name) throws JspException{
        Object obj=null;
        // Prefixes choose the source. "param.id" reads request parameter "id". "session.user.name"
        // reads attribute "user" from session scope, then its property "name".
        if(name.startsWith("param.")){
            obj=pageContext.getRequest().getParameter(name.substring(name.indexOf(".")+1));
        }else if(name.startsWith("page.")){
            obj=getAttribute("page",pageContext,name.substring(name.indexOf(".")+1));
        }else if(name.startsWith("request.")){
            obj=getAttribute("request",pageContext,name.substring(name.indexOf(".")+1));
        }else if(name.startsWith("session.")){
            obj=getAttribute("session",pageContext,name.substring(name.indexOf(".")+1));
        }else if(name.startsWith("application.")){
            obj=getAttribute("application",pageContext,name.substring(name.indexOf(".")+1));
        }else{
            // Without a prefix, all scopes are searched first. If nothing is found, the request
            // parameter with the full name is used, so "pageNo" resolves to a parameter when no
            // such attribute exists.
            obj=getAttribute(pageContext,name);
            if(obj==null){
                obj=pageContext.getRequest().getParameter(name);
            }
        }
        return obj;
    }
    
    /**
     * 获取实际路径。
     */
    public String getRealPath(PageContext pageContext,String path){
        // The servlet container returns null when it cannot map the path to a file.
        return pageContext.getServletContext().getRealPath(path);
    }
    
    /**
     * 获取请求参数Map
     * @param pageContext
     * @return
     */
    public Map<String, String> getRequestParameterMap(PageContext pageContext){
        Map<String, String[]> parameterMap=pageContext.getRequest().getParameterMap();
        Map<String, String> parameters=new HashMap<String, String>();
        for(String key:parameterMap.keySet()){
            String[] parameterValues=parameterMap.get(key);
            // Only the first value is kept, so ids=1&ids=2 gives "1".
            parameters.put(key, parameterValues[0]);
        }
        return parameters;
    }
    
    /**
     * Opening and closing script elements for tags that emit inline JavaScript.
     */
    public static final String jsStartTag = "<script type=\"text/javascript\">";
    public static final String jsEndTag = "</script>";
}
