/*
 * Holds the one application-wide context, created eagerly and reached through getContext. It keeps
 * configuration strings, the servlet context, a default data source plus named extra ones, a SQL
 * pool, registered component objects and named components, services grouped by type, action and
 * RESTful resource maps, and a free-form key/value map. Request and response are stored per
 * thread, so each handling thread must set them before code on that thread reads them.
 */
package cn.com.velnelix.core;

import cn.com.velnelix.core.conf.EasyConfiguration;
import cn.com.velnelix.core.sql.EasyDataSource;
import cn.com.velnelix.core.sql.EasySql;
import cn.com.velnelix.core.sql.EasySqlPool;
import cn.com.velnelix.restful.core.RESTfulResource;
import cn.com.velnelix.web.action.EasyAction;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EasyContext implements Serializable
{

	/**
	 * Created when the class loads, and the private constructor leaves no other way to build one,
	 * so every getContext call returns this same object.
	 */
	private static final EasyContext easyContext=new EasyContext();
	
	private EasyConfiguration configuration;

	private String easyDataSource;

	private String easyExtDataSource;

	private String easyTableUsers;

	private String easyProperties;

	private String componentScan;

	private String basePath;

	private String realPath;

	private ServletContext servletcontext;

	/**
	 * Each thread sees only the request it set itself; a thread that never called setRequest gets
	 * null.
	 */
	ThreadLocal<HttpServletRequest> request=new ThreadLocal<HttpServletRequest>();

	ThreadLocal<HttpServletResponse> response=new ThreadLocal<HttpServletResponse>();

	/**
	 * Insertion-ordered set, so addComponentObject returns false and keeps the first entry when an
	 * equal object is added again.
	 */
	private final Set<Object> componentObjects=new LinkedHashSet<Object>();
	
	private final Map<String,Object>components=new ConcurrentHashMap<String,Object>();

	/**
	 * Keyed by service type string; only the three types put in by the constructor have a set to
	 * add into.
	 */
	private final Map<String,LinkedHashSet<EasyService>>services=new ConcurrentHashMap<String,LinkedHashSet<EasyService>>();

	private EasyDataSource dataSource;

	private final Map<String,EasyDataSource> extDataSource=new ConcurrentHashMap<String,EasyDataSource>();

	private EasySqlPool sqlPool=new EasySqlPool();

	private final Map<String,Object> context=new HashMap<String,Object>();

	private final Map<String,EasyAction>actionResources=new ConcurrentHashMap<String,EasyAction>();
	
	private final Map<String,Set<RESTfulResource>>restfulResource=new ConcurrentHashMap<String,Set<RESTfulResource>>();
	
	
	
	/**
	 * Pre-creating the controller, javascript and restful sets lets getControllers, getServices
	 * and addService use the set without a null check.
	 */
	private EasyContext()
	{
		this.services.put(EasyService.SERVICE_TYPE_CONTROLLER, new LinkedHashSet<EasyService>());
		this.services.put(EasyService.SERVICE_TYPE_JAVASCRIPT, new LinkedHashSet<EasyService>());
		this.services.put(EasyService.SERVICE_TYPE_RESTFUL, new LinkedHashSet<EasyService>());
	}

	public static EasyContext getContext()
	{
		return easyContext;
	}

	public EasyConfiguration getConfiguration()
	{
		return configuration;
	}

	public void setConfiguration(final EasyConfiguration configuration)
	{
		this.configuration=configuration;
	}

	public String getEasyDataSource()
	{
		return easyDataSource;
	}

	public void setEasyDataSource(final String easyDataSource)
	{
		this.easyDataSource=easyDataSource;
	}

	public String getEasyExtDataSource()
	{
		return easyExtDataSource;
	}

	public void setEasyExtDataSource(final String easyExtDataSource)
	{
		this.easyExtDataSource=easyExtDataSource;
	}

	public EasySqlPool getSqlPool()
	{
		return sqlPool;
	}

	public void setSqlPool(EasySqlPool sqlPool)
	{
		this.sqlPool=sqlPool;
	}

	/**
	 * Returns null when the pool has no SQL under that name, instead of failing.
	 */
	public String getSql(final String name)
	{
		final EasySql sql=getSqlPool().getSql(name);
		return sql != null ? sql.getContent() : null;
	}

	public String getEasyTableUsers()
	{
		return easyTableUsers;
	}

	public void setEasyTableUsers(String easyTableUsers)
	{
		this.easyTableUsers=easyTableUsers;
	}

	public String getEasyProperties()
	{
		return easyProperties;
	}

	public void setEasyProperties(String easyProperties)
	{
		this.easyProperties=easyProperties;
	}

	public String getComponentScan()
	{
		return componentScan;
	}

	public void setComponentScan(String componentScan)
	{
		this.componentScan=componentScan;
	}

	public String getBasePath()
	{
		return basePath;
	}

	public void setBasePath(String basePath)
	{
		this.basePath=basePath;
	}

	public String getRealPath()
	{
		return realPath;
	}

	public void setRealPath(String realPath)
	{
		this.realPath=realPath;
	}

	public ServletContext getServletcontext()
	{
		return servletcontext;
	}

	public void setServletcontext(ServletContext servletcontext)
	{
		this.servletcontext=servletcontext;
	}

	public HttpServletRequest getRequest()
	{
		return request.get();
	}

	public void setRequest(HttpServletRequest request)
	{
		this.request.set(request);
	}

	public HttpServletResponse getResponse()
	{
		return response.get();
	}

	public void setResponse(HttpServletResponse response)
	{
		this.response.set(response);
	}

	public EasyDataSource getDataSource()
	{
		return getDataSource(null);
	}

	/**
	 * A null name selects the default data source; any other name is looked up among the extra
	 * ones and yields null if none is registered under it.
	 */
	public EasyDataSource getDataSource(String dataSourceName)
	{
		if(dataSourceName==null)
			return this.dataSource;
		else
			return this.extDataSource.get(dataSourceName);
	}

	public void setDataSource(EasyDataSource dataSource)
	{
		this.dataSource=dataSource;
	}

	/**
	 * Keyed by the data source's own name, so adding a second one with the same name replaces the
	 * first.
	 */
	public void addDataSource(EasyDataSource dataSource)
	{
		this.extDataSource.put(dataSource.getDataSourceName(), dataSource);
	}

	public void removeDataSource(String dataSourceName)
	{
		this.extDataSource.remove(dataSourceName);
	}

	public Map<String,EasyDataSource> getExtDataSource()
	{
		return extDataSource;
	}

	public boolean addComponentObject(Object obj)
	{
		return this.componentObjects.add(obj);
	}

	public Set<Object> getComponentObjects()
	{
		return componentObjects;
	}
	
	public Map<String,Object> getComponents()
	{
		return components;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getComponent(String name)
	{
		return (T)this.components.get(name);
	}

	public Set<EasyService> getControllers()
	{
		return services.get(EasyService.SERVICE_TYPE_CONTROLLER);
	}

	/**
	 * Returns the javascript-type services, not the restful ones.
	 */
	public Set<EasyService> getServices()
	{
		return services.get(EasyService.SERVICE_TYPE_JAVASCRIPT);
	}

	/**
	 * A service whose type matches none of the three branches, such as the rmi type, is dropped
	 * without error.
	 */
	public void addService(EasyService service)
	{
		if(EasyService.SERVICE_TYPE_CONTROLLER.equals(service.getType()))
		{
			this.services.get(EasyService.SERVICE_TYPE_CONTROLLER).add(service);
		}else if(EasyService.SERVICE_TYPE_JAVASCRIPT.equals(service.getType()))
		{
			this.services.get(EasyService.SERVICE_TYPE_JAVASCRIPT).add(service);
		}else if(EasyService.SERVICE_TYPE_RESTFUL.equals(service.getType()))
		{
			this.services.get(EasyService.SERVICE_TYPE_RESTFUL).add(service);
		}
	}

	public Map<String,Object> getContextMap()
	{
		return context;
	}

	public Object get(String key)
	{
		return this.context.get(key);
	}

	/**
	 * A missing key makes get return null, so this call then throws NullPointerException.
	 */
	public String getString(String key)
	{
		return get(key).toString();
	}

	/**
	 * Parses the stored value's string form; a value such as "12" gives 12, while a non-numeric
	 * one throws NumberFormatException.
	 */
	public int getInt(String key)
	{
		return Integer.parseInt(getString(key));
	}

	public void put(String key,Object value)
	{
		this.context.put(key, value);
	}

	public Map<String,EasyAction>getActionResources()
	{
		return actionResources;
	}
	
	public Map<String,Set<RESTfulResource>>getRestfulResource()
	{
		return restfulResource;
	}
	
	

}
